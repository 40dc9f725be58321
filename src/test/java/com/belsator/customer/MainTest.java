/*
 * Drives Splash, Main and the update offer against the CustomersService that AppTestBase starts,
 * checking dialogs, saved preferences, notifications and started intents. Saved bills are read
 * back from the bills preference through AppUtils.decode, so the assertions see the JSON the app
 * stored. Main shows the update offer as its first dialog, and startMain closes it before other
 * flows. Dialogs are found through ShadowDialog.getLatestDialog, so each wait names a view id that
 * only the expected dialog has.
 */
package com.belsator.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseInstallation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.ui.AppConfig;
import app.util.AppUtils;
import com.belsator.customer.objects.BillIdEntity;
import stubs.CustomersService;

public class MainTest extends AppTestBase {
    @Test
    public void splashOpensMain() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Splash moves on after a delay. Advancing the paused main looper by five seconds runs
        // that step, so the delay must not exceed five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void typedBillOpensItsServiceMenu() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The update offer is left open here, and it does not block the OK button.
        main.billIdField.setText("3059721104");
        main.findViewById(R.id.btnok).performClick();
        // nextStarted polls, so a start that follows background work is still seen.
        Intent next = nextStarted(main);
        assertEquals(Master.class.getName(), next.getComponent().getClassName());
        assertEquals("3059721104", next.getStringExtra("billid"));
    }

    /** Starts Main and closes the update offer it shows (version 47 > 46). */
    static Main startMain() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The offer is the first dialog Main shows, so null matches any dialog that is showing.
        nextDialog(null).dismiss();
        return main;
    }

    /** Waits for a showing dialog holding the given view. */
    static Dialog shown(int id) {
        // Unlike nextDialog, this excludes no earlier dialog. An older dialog still showing with
        // the same view would match at once.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    static String saved() {
        // Returns the bills exactly as Main wrote them, after AppUtils.decode.
        return AppUtils.decode(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("bills", ""));
    }

    static BillIdEntity bill(String id, String lastUpdate) {
        // Only Bill and LastUpdate are set, so Title stays null and IsActive false.
        BillIdEntity b = new BillIdEntity();
        b.Bill = id;
        b.LastUpdate = lastUpdate;
        return b;
    }

    @Test
    public void regionPickerSetsProvinceThenOpensMain() {
        // Makes Splash show the region list before it moves on.
        AppConfig.canPickRegion = true;
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        ListView list = (ListView) shown(R.id.exit).findViewById(R.id.lst);
        // Nine regions are listed, and index 7 selects Province.Semnan.
        assertEquals(9, list.getAdapter().getCount());
        TextView row = list.getAdapter().getView(7, null, list).findViewById(R.id.txttozi);
        assertEquals("Sample Company H", row.getText().toString());
        // Clicking the label itself selects the region. Main still follows after the delay.
        row.performClick();
        assertEquals(AppConfig.Province.Semnan, AppConfig.selectedProvince);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Main.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addBillNeedsTitleThenSavesIt() {
        Main main = startMain();
        main.billIdField.setText("3059721104");
        main.findViewById(R.id.btnadd).performClick();
        // Add asks for a title in a dialog with an edt_phone field.
        Dialog input = shown(R.id.edt_phone);
        // With no title the app shows an error and adds no bill.
        input.findViewById(R.id.btnok).performClick();
        assertEquals("لطفا یک نام برای این شناسه قبض وارد نمایید.", text(shown(R.id.message), R.id.message));
        assertEquals(0, AppConfig.bills.size());
        ((EditText) input.findViewById(R.id.edt_phone)).setText("Home");
        input.findViewById(R.id.btnok).performClick();
        assertTrue(saved().contains("\"Bill\":\"3059721104\",\"Title\":\"Home\""));
        // Adding a bill also calls the service page. The request's info is stored by the service
        // as a JSON string, which is why Bill_Identifier is matched with escaped quotes.
        waitUntil(() -> service.data().has("servicePageCalls"));
        assertTrue(service.data().toString().contains("Bill_Identifier\\\":\\\"3059721104"));
        // Clearing the list and starting Main again shows the title came back from preferences.
        AppConfig.bills = new ArrayList<>();
        Robolectric.buildActivity(Main.class).setup();
        assertEquals("Home", AppConfig.bills.get(0).Title);
    }

    @Test
    public void savedBillsPickAndDelete() {
        AppConfig.bills.add(bill("3059721104", ""));
        AppConfig.bills.add(bill("6142087309", ""));
        Main main = startMain();
        // Waits for Main's refresh on start to rewrite the saved bills. 6610924 is not in the test
        // data, so only the service's reply can add it.
        waitUntil(() -> saved().contains("6610924"));
        main.findViewById(R.id.btnbills).performClick();
        ListView list = (ListView) shown(R.id.exit).findViewById(R.id.lst);
        // Position 1 is the second bill, and choosing it fills the bill field.
        list.performItemClick(null, 1, 1);
        assertEquals("6142087309", main.billIdField.getText().toString());
        main.findViewById(R.id.btnbills).performClick();
        list = (ListView) shown(R.id.exit).findViewById(R.id.lst);
        // Deleting row 0 asks for confirmation. After yes, the open list and the preferences both
        // drop that bill.
        list.getAdapter().getView(0, null, list).findViewById(R.id.imgdel).performClick();
        shown(R.id.btnyes).findViewById(R.id.btnyes).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(saved().contains("6142087309") && !saved().contains("3059721104"));
    }

    @Test
    public void billsByNationalCode() {
        Main main = startMain();
        main.findViewById(R.id.btnnational).performClick();
        Dialog input = shown(R.id.edt_phone);
        EditText code = input.findViewById(R.id.edt_phone);
        code.setText("1234567890");
        input.findViewById(R.id.btnok).performClick();
        // 1234567890 is rejected with the invalid-code message, and no list is shown.
        assertEquals("کد ملی وارد شده معتبر نمی باشد", text(shown(R.id.message), R.id.message));
        code.setText("0374125694");
        input.findViewById(R.id.btnok).performClick();
        // A valid code that has bills gives a picker listing them in the service's order.
        ListView list = (ListView) shown(R.id.exit).findViewById(R.id.lst);
        assertEquals(List.of("3059721104", "3059721215"), List.of(list.getItemAtPosition(0), list.getItemAtPosition(1)));
        list.performItemClick(null, 1, 1);
        assertEquals("3059721215", main.billIdField.getText().toString());
        main.findViewById(R.id.btnnational).performClick();
        input = shown(R.id.edt_phone);
        ((EditText) input.findViewById(R.id.edt_phone)).setText("5123009876");
        input.findViewById(R.id.btnok).performClick();
        // 5123009876 passes the code check but has no bills, so the not-found message shows
        // instead of the invalid-code one.
        assertEquals("شناسه قبضی برای این کد ملی یافت نشد", text(shown(R.id.message), R.id.message));
    }

    @Test
    public void debitUpdateNotifiesAndSavesInstallation() throws Exception {
        // A second service on the fixed port 8765 receives the Parse installation save, which is
        // read back through parse().
        CustomersService parse = CustomersService.start(8765);
        try {
            // setDeviceToken is not public, so reflection gives the current installation token-1
            // before Main saves it.
            var set = ParseInstallation.class.getDeclaredMethod("setDeviceToken", String.class);
            set.setAccessible(true);
            set.invoke(ParseInstallation.getCurrentInstallation(), "token-1");
            // A stored LastUpdate of 1000 differs from what the service reports, so Main posts a
            // notification.
            AppConfig.bills.add(bill("3059721104", "1000"));
            Robolectric.buildActivity(Main.class).setup();
            NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            waitUntil(() -> shadowOf(nm).getAllNotifications().size() == 1);
            // Exactly one notification, whose text ends with the bill id after a line break.
            assertTrue(shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence("android.text")
                    .toString().endsWith("\n3059721104"));
            // The new value 493000 replaces 1000, and the bill gains Custid 7301452 from the
            // reply.
            assertEquals("493000", AppConfig.bills.get(0).LastUpdate);
            assertTrue(saved().contains("\"Custid\":\"7301452\""));
            waitUntil(() -> parse.parse().lastSaved() != null);
            // The installation is saved with the bill ids and the customer ids, each as a
            // one-element array.
            assertEquals("[\"3059721104\"]", parse.parse().lastSaved().get("billIds").toString());
            assertEquals("[\"7301452\"]", parse.parse().lastSaved().get("custIds").toString());
        } finally {
            // Stopping it frees port 8765 for later tests.
            parse.stop();
        }
    }

    @Test
    public void updateOfferDownloadsAndInstalls() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Dialog offer = nextDialog(null);
        // Row 0 of the offer's notes names version 47 and holds three description lines.
        ListView notes = offer.findViewById(R.id.lst);
        android.view.ViewGroup row = (android.view.ViewGroup) notes.getAdapter().getView(0, null, notes);
        assertEquals("نسخه ۴۷", ((TextView) row.findViewById(R.id.version_name)).getText().toString());
        assertEquals(3, ((android.view.ViewGroup) row.findViewById(R.id.ln_desc)).getChildCount());
        // Accepting downloads the APK to /sdcard/download/customer.apk and starts the installer.
        offer.findViewById(R.id.btnok).performClick();
        Intent install = nextStarted(main);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        String uri = install.getData().toString();
        // The installer gets a content URI under the app's provider authority, not a file path.
        assertTrue(uri, uri.startsWith("content://com.belsator.customer.provider/") && uri.endsWith("/download/customer.apk"));
        // An APK is a ZIP archive whose first byte is P, so this checks that the downloaded file
        // itself was written.
        assertEquals('P', Files.readAllBytes(new File("/sdcard/download/customer.apk").toPath())[0]);
    }

    @Test
    public void inboxButtonOpensInbox() {
        Main main = startMain();
        main.findViewById(R.id.btninbox).performClick();
        assertEquals(InboxActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }
}
