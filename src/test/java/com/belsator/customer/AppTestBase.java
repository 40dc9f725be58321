package com.belsator.customer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.ui.AppConfig;
import stubs.CustomersService;
import stubs.SmsGateway;

/**
 * Starts the stand-in web service and SMS gateway for each test and resets the app's shared state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public CustomersService service;
    public SmsGateway gateway;

    @Before
    public void startStandIns() throws Exception {
        // the app writes to /sdcard as a device has it
        new File("/sdcard/download").mkdirs();
        service = CustomersService.start(0);
        AppConfig.serverAddress = service.address();
        AppConfig.selectedProvince = AppConfig.Province.Kordestan;
        AppConfig.bills = new ArrayList<>();
        AppConfig.news = new ArrayList<>();
        AppConfig.canPickRegion = false;
        // granted, so Master asks for none (that request would be a started activity)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS);
        SmsGateway.install();
        gateway = new SmsGateway(service);
    }

    @After
    public void stopStandIns() {
        service.stop();
    }

    /** Runs the main looper until the condition holds: replies arrive from background threads. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for a dialog other than the given one to show, and returns it. */
    public static Dialog nextDialog(Dialog previous) {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Opens the service menu of a bill and waits for the connection check to build it. */
    public static Master openMaster(String billId) {
        Intent intent = new Intent().putExtra("billid", billId);
        Master master = Robolectric.buildActivity(Master.class, intent).setup().get();
        waitUntil(() -> master.lv.getAdapter() != null);
        return master;
    }

    /** Taps the menu item with the given index (as Master numbers them). */
    public static void tapMenu(Master master, int index) {
        GridView grid = master.lv;
        for (int i = 0; i < master.sources.size(); i++) {
            if (master.sources.get(i).index == index) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, index);
                return;
            }
        }
        throw new AssertionError("no menu item " + index);
    }

    public static boolean hasMenu(Master master, int index) {
        for (int i = 0; i < master.sources.size(); i++)
            if (master.sources.get(i).index == index)
                return true;
        return false;
    }

    /** Waits for the activity the given one starts next, and returns its intent. */
    public static Intent nextStarted(android.app.Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
