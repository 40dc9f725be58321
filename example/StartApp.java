/*
 * Runs the app on the JVM under Robolectric against CustomersService on port 8765. It builds
 * Splash, advances the main looper five seconds, builds Main from the intent Splash started, then
 * polls until a dialog shows and prints the visible texts of each screen. print and texts walk a
 * window's view tree depth-first. The service is stopped in finally, so it stops even when a step
 * throws.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belsator.customer.Main;
import com.belsator.customer.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import stubs.CustomersService;

/**
 * Starts the app under Robolectric, the host, with the stand-in web service on the address the
 * app's server_address setting names: Splash, its timer, then the screen it opens and its texts.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // mkdirs returns false without throwing when the folder already exists, so repeated runs
        // go on as normal.
        new File("/sdcard/download").mkdirs();
        CustomersService service = CustomersService.start(8765);
        try {
            Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
            print(splash);
            // idleFor runs the main-looper tasks due within the next five seconds of virtual time;
            // anything started later leaves getNextStartedActivity returning null.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Intent next = shadowOf(splash).getNextStartedActivity();
            Main main = Robolectric.buildActivity(Main.class, next).setup().get();
            // Polls at most 200 times 50 ms, about ten seconds of real time. The real sleep lets
            // work on other threads go on, and idle then runs what they posted to the main looper.
            // The loop stops as soon as any dialog exists.
            for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            print(main);
            // Null when no dialog appeared within the polling window, in which case only the
            // screen is printed.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null) {
                System.out.println("  dialog:");
                texts(dialog.getWindow().getDecorView(), "    ");
            }
        } finally {
            service.stop();
        }
    }

    static void print(Activity activity) {
        System.out.println("screen: " + activity.getClass().getSimpleName());
        texts(activity.getWindow().getDecorView(), "  ");
    }

    /**
     * A visible TextView, Buttons included since Button extends TextView, prints its text, or its
     * hint in brackets when the text is empty; an empty field hinted "Bill id" prints "[Bill id]".
     * Visibility is checked on each view alone, and the indent does not grow with depth.
     */
    static void texts(View view, String indent) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            System.out.println(indent + (view instanceof Button ? "button: " : "") + shown);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), indent);
    }
}
