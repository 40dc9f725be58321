/*
 * Opens a date picker preset to today and writes the chosen day into the given field as a Persian
 * yyyy/MM/dd string built by DateFormatter.
 */
package app.ui;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import com.belsator.customer.Master;
import com.belsator.customer.objects.CEditText;

import app.ui.util.DateFormatter;

import java.util.Calendar;

/**
 * Picks the reading date; it is written into the field as a Persian date.
 */
public class DatePickerClickListener implements View.OnClickListener {

    public final Master master;
    public final CEditText date;

    public DatePickerClickListener(Master master, CEditText date) {
        this.master = master;
        this.date = date;
    }

    @Override
    public void onClick(View v) {
        Calendar today = Calendar.getInstance();
        // DatePickerDialog takes and returns zero-based months, as Calendar.MONTH does, so the
        // values pass through unchanged in both directions.
        new DatePickerDialog(master, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // set keeps the current time of day, which does not matter because only the date
                // is formatted; picking 20 March 2024 writes 1403/01/01.
                picked.set(year, month, dayOfMonth);
                date.setText(new DateFormatter(picked.getTimeInMillis()).format());
            }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
    }
}
