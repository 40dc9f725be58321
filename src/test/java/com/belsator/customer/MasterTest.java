/*
 * Drives the Master menu screen end to end under Robolectric against the customer service that
 * AppTestBase provides. Each test opens Master for a bill, taps a menu item by index and checks
 * the resulting intent, dialog, file or stored data. Which items exist depends on the selected
 * province and the "connection" preference, so tests change AppConfig.selectedProvince and that
 * preference before opening Master. Helpers read text from views, wait for the shared
 * AppUtils.messageDialog and verify PDF hand-offs.
 */
package com.belsator.customer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.support.ServiceLabels;
import app.ui.AppConfig;
import app.ui.AppConfig.Province;
import app.util.AppUtils;
import stubs.CustomersService;

public class MasterTest extends AppTestBase {
    /**
     * This bill id is used by most tests; the amounts, names and payment id 49366 expected below
     * belong to it.
     */
    static final String BILL = "3059721104";
    /**
     * Path and query of the payment page; tests append the payment id and the bank parameter to
     * it.
     */
    static final String PAY_URL = "/androidservices/Pardakht.html?billid=" + BILL + "&payid=";

    @Before
    public void clean() {
        AppUtils.messageDialog = null;
        new File("/sdcard/Bill.pdf").delete();
        new File("/sdcard/help.pdf").delete();
    }

    static String message() {
        // The dialog may be shown asynchronously after a service reply, so this waits until it
        // exists and is showing before reading its message view.
        waitUntil(() -> AppUtils.messageDialog != null && AppUtils.messageDialog.isShowing());
        return text(AppUtils.messageDialog, R.id.message);
    }

    static String tv(Object o, int id) {
        // Accepts either an Activity or a View, such as an adapter row, and reads the TextView
        // with the given id from it.
        View v = o instanceof Activity ? ((Activity) o).findViewById(id) : ((View) o).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    static <T extends Activity> T launch(Class<T> c, Intent i) {
        // Fails if the intent targets a different screen. It then builds that activity from the
        // same intent and runs it through setup (create, start, resume) so its views are bound.
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Asserts the next started activity views the file as a PDF; returns the file's bytes. */
    static byte[] pdfOpened(Master m, String path) throws Exception {
        Intent i = nextStarted(m);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/pdf", i.getType());
        // A content URI, not a file path, is expected, and only its last segment is matched
        // against the file name.
        assertEquals("content", i.getData().getScheme());
        assertTrue(i.getData().getPath().endsWith("/" + new File(path).getName()));
        byte[] b = Files.readAllBytes(Paths.get(path));
        // ISO-8859-1 maps each byte to one char, so the %PDF header check works on binary content.
        assertTrue(new String(b, "ISO-8859-1").startsWith("%PDF"));
        return b;
    }

    @Test
    public void menuDependsOnProvinceAndConnectionSetting() {
        Master m = openMaster(BILL);
        // With the province the base class sets, items 14, 15 and 17 appear and item 12 does not.
        assertTrue(hasMenu(m, 14) && hasMenu(m, 15) && hasMenu(m, 17) && !hasMenu(m, 12));
        AppConfig.selectedProvince = Province.Birjand;
        m = openMaster(BILL);
        assertTrue(hasMenu(m, 12) && hasMenu(m, 13));
        AppConfig.selectedProvince = Province.Ostan_Khorasan;
        m = openMaster(BILL);
        assertTrue(hasMenu(m, 12) && !hasMenu(m, 7));
        // Turning the connection preference off must hide the internet-only items 0, 4, 5 and 6
        // and clear full.
        PreferenceManager.getDefaultSharedPreferences(m).edit().putBoolean("connection", false).commit();
        m = openMaster(BILL);
        assertFalse(m.full || hasMenu(m, 0) || hasMenu(m, 4) || hasMenu(m, 5) || hasMenu(m, 6));
        m.preferences.edit().putBoolean("connection", true).commit();
        AppConfig.serverAddress = "127.0.0.1:1"; // nothing answers: the SMS menu too
        m = openMaster(BILL);
        assertFalse(m.full || hasMenu(m, 0));
    }

    @Test
    public void connectionDialogSwitchesToSms() {
        AppConfig.selectedProvince = Province.Kerman_Jonob;
        Master m = openMaster(BILL);
        assertTrue(m.full && hasMenu(m, 0) && !hasMenu(m, 16));
        // The menu button opens the connection chooser with the internet option preselected.
        // Picking SMS must close it, store false under "connection" and rebuild the list with item
        // 16 in place of item 0.
        m.menu.performClick();
        Dialog d = nextDialog(null);
        assertEquals("لطفا نحوه ارتباط خود را انتخاب نمایید", text(d, R.id.title));
        assertTrue(((RadioButton) d.findViewById(R.id.internet)).isChecked());
        d.findViewById(R.id.sms).performClick();
        assertFalse(d.isShowing());
        assertFalse(m.preferences.getBoolean("connection", true));
        assertFalse(m.full || hasMenu(m, 0));
        assertTrue(hasMenu(m, 16));
    }

    @Test
    public void copyBillOpensThePdf() throws Exception {
        Master m = openMaster(BILL);
        // Item 0 first shows a fee notice. Only after OK is the bill PDF written and opened, and
        // it must carry the bill's payment id.
        tapMenu(m, 0);
        assertTrue(message().startsWith("مشترک گرامی، مبلغ قبض المثنی"));
        AppUtils.messageDialog.findViewById(R.id.btnok).performClick();
        assertTrue(new String(pdfOpened(m, "/sdcard/Bill.pdf")).contains("Payment id: 49366"));
    }

    @Test
    public void branchInfoShowsTheBillsDetails() {
        Master m = openMaster(BILL);
        tapMenu(m, 1);
        // launch checks that the started intent targets BranchInfo and then runs that screen with
        // it.
        BranchInfo b = launch(BranchInfo.class, nextStarted(m));
        assertEquals(BILL, tv(b, R.id.billid));
        String t = tv(b, R.id.txt);
        assertTrue(t, t.contains("نام مشترک: علی احمدی") && t.contains("شماره اشتراک: 7301452"));
    }

    @Test
    public void consumptionShowsThePeriods() {
        Master m = openMaster(BILL);
        tapMenu(m, 2);
        GetConsumption g = launch(GetConsumption.class, nextStarted(m));
        String t = tv(g, R.id.txt);
        assertTrue(t, t.contains("دوره: 1402/10") && t.contains("دوره: 1402/12") && t.contains("مبلغ (ریال): 493000"));
    }

    @Test
    public void paymentHistoryListsThePayments() {
        Master m = openMaster(BILL);
        tapMenu(m, 3);
        PaymentHistory p = launch(PaymentHistory.class, nextStarted(m));
        // Three payments are expected for this bill. Row 0 is checked field by field, with the
        // channel text taken from ServiceLabels index 5.
        assertEquals(3, p.listView.getAdapter().getCount());
        View row = p.listView.getAdapter().getView(0, null, p.listView);
        assertEquals("1402/08/24", tv(row, R.id.date));
        assertEquals("402000", tv(row, R.id.payment));
        assertEquals(new ServiceLabels().labels[5], tv(row, R.id.channel));
        assertEquals("604113872215", tv(row, R.id.refrence));
        assertEquals("ملت", tv(row, R.id.bank));
    }

    @Test
    public void paymentHistoryShowsEmptyAndMessageReplies() {
        // A bill with no payments shows the empty-history message. After that, an intent with an
        // Info extra shows that text directly, and OK on it finishes the screen.
        Master m = openMaster("8305124530148");
        tapMenu(m, 3);
        launch(PaymentHistory.class, nextStarted(m));
        assertEquals("هیچ سوابق پرداختی یافت نشد", message());
        // Cleared so that message() waits for the second screen's dialog rather than returning the
        // first one.
        AppUtils.messageDialog = null;
        Intent i = new Intent().putExtra("billid", BILL).putExtra("Info", "some text");
        PaymentHistory p = Robolectric.buildActivity(PaymentHistory.class, i).setup().get();
        assertEquals("some text", message());
        AppUtils.messageDialog.findViewById(R.id.btnok).performClick();
        assertTrue(p.isFinishing());
    }

    @Test
    public void newsListsTheServicesNewsAndOpensDetails() {
        Master m = openMaster(BILL);
        tapMenu(m, 4);
        News n = launch(News.class, nextStarted(m));
        // The news list fills asynchronously, so the test waits for both items before reading row
        // 1.
        waitUntil(() -> n.listView.getAdapter().getCount() == 2);
        View row = n.listView.getAdapter().getView(1, null, n.listView);
        assertEquals("پرداخت اینترنتی قبوض", tv(row, R.id.title));
        row.findViewById(R.id.ln).performClick();
        NewsDetails d = launch(NewsDetails.class, nextStarted(n));
        assertEquals("پرداخت اینترنتی قبوض", tv(d, R.id.title));
        assertTrue(tv(d, R.id.body).startsWith("مشترکین گرامی می توانند"));
    }

    @Test
    public void costCalculationSendsReadingsAndDate() throws Exception {
        Master m = openMaster(BILL);
        tapMenu(m, 5);
        // The cost dialog is filled after the readings arrive, so the test waits until its kw1
        // field exists.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.kw1) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("320 95 140 0", text(d, R.id.kw1) + " " + text(d, R.id.kw2) + " " + text(d, R.id.kw3) + " " + text(d, R.id.kwr));
        assertTrue(text(d, R.id.date).matches("14\\d\\d/\\d\\d/\\d\\d"));
        d.findViewById(R.id.date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so (2024, 2, 20) is 20 March 2024, which the dialog must show
        // as 1403/01/01.
        picker.updateDate(2024, 2, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !picker.isShowing());
        assertEquals("1403/01/01", text(d, R.id.date));
        ((EditText) d.findViewById(R.id.edtnormal)).setText("100");
        d.findViewById(R.id.btnok).performClick();
        // written under Environment.getExternalStorageDirectory(), which is /sdcard on a device only
        String pdf = new String(pdfOpened(m, Environment.getExternalStorageDirectory() + "/Bill.pdf"));
        // 100 units must come to 85000. After the pay button, the URL must carry the payment id
        // that CustomersService.paymentId computes for this bill and amount.
        assertTrue(pdf.contains("Date: 1403/01/01") && pdf.contains("Amount: 85000"));
        d.findViewById(R.id.btnpay).performClick();
        assertEquals("http://" + service.address() + PAY_URL + CustomersService.paymentId(BILL, 85000) + "&bank=samankish",
                nextStarted(m).getDataString());
        // a decimal reading is sent as it is, not as 0
        ((EditText) d.findViewById(R.id.edtnormal)).setText("100.5");
        d.findViewById(R.id.btnok).performClick();
        // 100.5 gives 85425, which is 425 more than 100 gives, so the fraction was kept; a reading
        // truncated to 100 would give 85000 again.
        assertTrue(new String(pdfOpened(m, Environment.getExternalStorageDirectory() + "/Bill.pdf")).contains("Amount: 85425"));
        d.findViewById(R.id.btnpay).performClick();
        assertEquals("http://" + service.address() + PAY_URL + CustomersService.paymentId(BILL, 85425) + "&bank=samankish",
                nextStarted(m).getDataString());
    }

    @Test
    public void paymentOpensPayPageOrShowsServiceMessage() {
        Master m = openMaster(BILL);
        tapMenu(m, 6);
        // For the known bill, item 6 opens the pay page directly with payment id 49366; a bill
        // with no debt gets a message instead.
        assertEquals("http://" + service.address() + PAY_URL + "49366&bank=samankish", nextStarted(m).getDataString());
        m = openMaster("6142087309");
        tapMenu(m, 6);
        assertEquals("بدهی برای این اشتراک وجود ندارد", message());
    }

    @Test
    public void servicesOpensTheProvincePage() {
        Master m = openMaster(BILL);
        tapMenu(m, 7);
        Intent i = nextStarted(m);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://app.west-power.example/electronic_service/ui/service/index", i.getDataString());
        // the test province has the item but no page: it says so and does not crash
        AppConfig.selectedProvince = Province.ADF;
        // With checkActivities on, Robolectric throws when a started intent resolves to no
        // activity, so this part also proves that no unresolvable view intent is sent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tapMenu(openMaster(BILL), 7);
        assertEquals("این امکان به زودی فعال می گردد", message());
    }

    @Test
    public void helpCopiesThePdfFromAssets() throws Exception {
        Master m = openMaster(BILL);
        tapMenu(m, 9);
        // The PDF written under /sdcard must match the bundled asset byte for byte.
        assertArrayEquals(m.getAssets().open("help.pdf").readAllBytes(), pdfOpened(m, "/sdcard/help.pdf"));
    }

    @Test
    public void suggestionIsSavedAndCleared() {
        Master m = openMaster(BILL);
        tapMenu(m, 10);
        Suggestion s = launch(Suggestion.class, nextStarted(m));
        s.descriptionInput.setText("برق کوچه ضعیف است");
        // Saving must show the confirmation, clear the input and record the message with its bill
        // id in the service's suggestions array.
        s.saveButton.performClick();
        assertEquals("پیام شما ثبت گردید", message());
        assertEquals("", s.descriptionInput.getText().toString());
        JsonObject saved = service.data().getAsJsonArray("suggestions").get(0).getAsJsonObject();
        assertEquals("برق کوچه ضعیف است", saved.get("msg").getAsString());
        assertEquals(BILL, saved.get("billId").getAsString());
    }

    @Test
    public void meterSelfReportOpensWebView() {
        Master m = openMaster(BILL);
        tapMenu(m, 17);
        // Item 17 opens the app's own WebView screen with a title and a URL built from the bill
        // id.
        WebView w = launch(WebView.class, nextStarted(m));
        assertEquals("اعلام کارکرد کنتور", tv(w, R.id.title));
        assertEquals("https://saapa.ir/r/" + BILL, shadowOf(w.webView).getLastLoadedUrl());
        ((ViewGroup) w.findViewById(R.id.title).getParent()).getChildAt(2).performClick();
        assertTrue(w.isFinishing());
    }

    @Test
    public void amountLimitNoticeShowsOnOpening() throws Exception {
        // a Kerman bill of region 301 goes to the app's configured server (R.string.server_address)
        String address = RuntimeEnvironment.getApplication().getString(R.string.server_address);
        // The port is whatever follows the colon in the configured address, so the service can be
        // bound exactly there.
        int port = Integer.parseInt(address.substring(address.indexOf(':') + 1));
        CustomersService[] s = new CustomersService[1];
        // Start is retried until binding succeeds, because the fixed port may be briefly
        // unavailable; the array lets the lambda hand out the instance.
        waitUntil(() -> { try { s[0] = CustomersService.start(port); return true; } catch (Exception e) { return false; } });
        try {
            AppConfig.selectedProvince = Province.Kerman_Jonob;
            // Opening this bill in this province must switch AppConfig.serverAddress to the
            // configured address and then show the amount-limit notice from that server.
            openMaster("8305124530148");
            assertEquals(address, AppConfig.serverAddress);
            assertTrue(message().contains("جهت جلوگیری از قطع انشعاب برق"));
        } finally {
            // Stopped in finally so the fixed port is freed even when an assertion fails.
            s[0].stop();
        }
    }
}
