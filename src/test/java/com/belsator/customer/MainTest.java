package com.belsator.customer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class MainTest extends AppTestBase {
    @Test
    public void splashOpensMain() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void typedBillOpensItsServiceMenu() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.billIdField.setText("3059721104");
        main.findViewById(R.id.btnok).performClick();
        Intent next = nextStarted(main);
        assertEquals(Master.class.getName(), next.getComponent().getClassName());
        assertEquals("3059721104", next.getStringExtra("billid"));
    }
}
