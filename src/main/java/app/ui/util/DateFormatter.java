package app.ui.util;

import android.icu.text.SimpleDateFormat;
import android.icu.util.ULocale;

import java.util.Date;

/**
 * Formats a moment as a Persian (solar) date, yyyy/MM/dd in ASCII digits.
 */
public class DateFormatter {
    public final long millis;

    public DateFormatter(long millis) {
        this.millis = millis;
    }

    public String format() {
        return new SimpleDateFormat("yyyy/MM/dd", new ULocale("en@calendar=persian")).format(new Date(millis));
    }
}
