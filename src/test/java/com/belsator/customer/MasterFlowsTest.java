/*
 * Walks the service menu that Master builds for a bill through its dialogs and child screens, then
 * checks the state CustomersService recorded. Menu items are chosen by Master's own index numbers
 * via tapMenu. In these tests, 8 leads to the customer-info edit, 11 to the officer check, 12 to
 * the rank dialog and 13 to the outage screen. Each wait names the previous dialog, so a dialog
 * still showing is not matched twice.
 */
package com.belsator.customer;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belsator.customer.objects.BillIdEntity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.ui.AppConfig;
import app.ui.CustomerRankResponseListener;
import app.util.AppUtils;

public class MasterFlowsTest extends AppTestBase {
    /**
     * Generic connection-error text the rank listener shows for unexpected replies. The Error:
     * timeout reply gets a different text, as tested below.
     */
    static final String ERR = "خطا در ارتباط رخ داده است. لطفا مجدد سعی نمایید";

    /** Waits for a showing dialog other than prev that holds the view id. */
    static Dialog dialogWith(Dialog prev, int id) {
        // Unlike AppTestBase.nextDialog, this also requires the given view, so an unrelated new
        // dialog is not returned.
        waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d != prev && d.isShowing() && d.findViewById(id) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the same dialog, so calls can nest and the dialog can serve as prev for the next
     * wait.
     */
    static Dialog type(Dialog d, int field, String value, int button) {
        ((EditText) d.findViewById(field)).setText(value);
        d.findViewById(button).performClick();
        return d;
    }

    static Master kermanJonob(String bill, boolean active) {
        // Only Bill and IsActive are set. IsActive decides whether the edit flow asks for mobile
        // verification first.
        AppConfig.selectedProvince = AppConfig.Province.Kerman_Jonob;
        BillIdEntity b = new BillIdEntity();
        b.Bill = bill;
        b.IsActive = active;
        AppConfig.bills.add(b);
        return openMaster(bill);
    }

    @Test
    public void editInfoVerifiesTheMobileOfANewBill() {
        String mobile = "09130001122";
        Master master = kermanJonob("3059721215", false);
        tapMenu(master, 8);
        // The mobile goes into the first input, and the confirm dialog, which has the malek
        // choice, must echo it in txttell.
        Dialog confirm = dialogWith(type(dialogWith(null, R.id.edt_phone), R.id.edt_phone, mobile, R.id.btnok), R.id.malek);
        assertEquals(mobile, text(confirm, R.id.txttell));
        // Choosing mostajer leads to Role 2 on the server once the code is accepted.
        confirm.findViewById(R.id.mostajer).performClick();
        confirm.findViewById(R.id.yes).performClick();
        Dialog activation = dialogWith(confirm, R.id.edt_code);
        // The activation code the service sent by SMS to this mobile.
        String code = service.lastCodeTextedTo(mobile);
        assertEquals("کد فعال سازی وارد شده صحیح نمی باشد",
                text(dialogWith(type(activation, R.id.edt_code, code + "1", R.id.btnok), R.id.message), R.id.message));
        assertFalse(service.customer("3059721215").get("IsActive").getAsBoolean());
        type(activation, R.id.edt_code, code, R.id.btnok);
        // With the right code, EditCustInfo starts with the bill id and the customer JSON, which
        // now holds the mobile.
        Intent edit = nextStarted(master);
        assertEquals(EditCustInfo.class.getName(), edit.getComponent().getClassName());
        assertEquals("3059721215", edit.getStringExtra("BillId"));
        assertTrue(edit.getStringExtra("Cust").contains(mobile));
        JsonObject c = service.customer("3059721215");
        assertEquals(mobile, c.get("Mobile").getAsString());
        assertTrue(c.get("IsActive").getAsBoolean());
        assertEquals("2", c.get("Role").getAsString());
        // The bill is marked active both in AppConfig and in the saved preferences.
        assertTrue(AppConfig.bills.get(0).IsActive);
        assertTrue(AppUtils.decode(master.preferences.getString("bills", "")).contains("\"IsActive\":true"));
    }

    @Test
    public void editInfoWithABadMobileShowsTheServicesAnswer() {
        tapMenu(kermanJonob("3059721215", false), 8);
        // 0913 is too short. The service's refusal is shown, and no SMS is sent to it.
        Dialog confirm = dialogWith(type(dialogWith(null, R.id.edt_phone), R.id.edt_phone, "0913", R.id.btnok), R.id.malek);
        confirm.findViewById(R.id.yes).performClick();
        assertEquals("شماره همراه معتبر نیست", text(dialogWith(confirm, R.id.message), R.id.message));
        assertTrue(service.textedTo("0913").isEmpty());
    }

    @Test
    public void editInfoOfAnActiveBillSavesTheChangedField() {
        // An active bill skips verification, so tapping 8 starts EditCustInfo directly.
        Intent edit = nextStarted(tapped(kermanJonob("3059721104", true), 8));
        EditCustInfo screen = Robolectric.buildActivity(EditCustInfo.class, edit).setup().get();
        // Fields are found by tag, and Family is filled in from the service's customer record.
        EditText family = screen.fieldList.findViewWithTag("Family");
        assertEquals("احمدی", family.getText().toString());
        family.setText("کریمی");
        // Saving sends only the changed field, and the server's Cust.Family must now hold the new
        // value.
        screen.findViewById(R.id.save).performClick();
        assertEquals("اطلاعات شما ثبت گردید", text(dialogWith(null, R.id.message), R.id.message));
        assertEquals("کریمی", service.customer("3059721104").getAsJsonObject("Cust").get("Family").getAsString());
    }

    static Master tapped(Master master, int index) {
        // Taps the item and returns master, so a test can chain into nextStarted.
        tapMenu(master, index);
        return master;
    }

    @Test
    public void officerCheckNamesAStaffMember() {
        tapMenu(kermanJonob("3059721104", true), 11);
        Dialog verify = dialogWith(null, R.id.edt_phone);
        // A nine-digit code is refused before any lookup, with a request to enter the full code.
        type(verify, R.id.edt_phone, "445902317", R.id.btnok);
        assertEquals("کد ملی مامور را به صورت کامل وارد نمایید", text(dialogWith(verify, R.id.message), R.id.message));
        // A known ten-digit code gives a detail dialog naming the staff member, with only a cancel
        // button visible.
        Dialog detail = dialogWith(type(verify, R.id.edt_phone, "4459023172", R.id.btnok), R.id.btncancel);
        assertEquals("احراز هویت", text(detail, R.id.title));
        assertTrue(text(detail, R.id.message).contains("رضا کریمی"));
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.btnok).getVisibility());
    }

    @Test
    public void officerCheckOfAStrangerReportsHim() {
        tapMenu(kermanJonob("3059721104", true), 11);
        // An unknown code gives a warning dialog whose OK button sends a report.
        Dialog warning = dialogWith(type(dialogWith(null, R.id.edt_phone), R.id.edt_phone, "5123009876", R.id.btnok), R.id.btncancel);
        assertEquals("هشدار", text(warning, R.id.title));
        warning.findViewById(R.id.btnok).performClick();
        Dialog reported = dialogWith(warning, R.id.message);
        assertEquals("گزارش شما ثبت گردید", text(reported, R.id.message));
        // The report confirmation has a bold title.
        assertEquals(Typeface.BOLD, ((TextView) reported.findViewById(R.id.title)).getTypeface().getStyle());
        // The service stores the report with the entered code and the bill it was made from.
        JsonObject report = service.data().getAsJsonArray("officerReports").get(0).getAsJsonObject();
        assertEquals("5123009876", report.get("NationalCode").getAsString());
        assertEquals("3059721104", report.get("billId").getAsString());
    }

    /**
     * Count and rank vary per case. Min, max and avg get a (kwh) suffix, so Min 95 shows as 95
     * (kwh).
     */
    static void assertRank(Dialog d, String count, String rank) {
        assertEquals(count, text(d, R.id.count));
        assertEquals(rank, text(d, R.id.rank));
        assertEquals("95 (kwh)", text(d, R.id.min));
        assertEquals("1840 (kwh)", text(d, R.id.max));
        assertEquals("310 (kwh)", text(d, R.id.avg));
    }

    @Test
    public void manageConsumptionShowsTheRank() {
        // Birjand runs the rank query for a bill that is not in AppConfig.bills. The service
        // answers count 1250 and rank 412.
        AppConfig.selectedProvince = AppConfig.Province.Birjand;
        tapMenu(openMaster("3059721104"), 12);
        assertRank(dialogWith(null, R.id.count), "1250", "412");
    }

    @Test
    public void rankRepliesOtherThanOkJsonShowAnError() {
        AppConfig.selectedProvince = AppConfig.Province.Birjand;
        // The listener is fed raw replies directly, bypassing the service.
        CustomerRankResponseListener listener = new CustomerRankResponseListener(openMaster("3059721104"));
        // A reply of OK followed by JSON fills the rank dialog: Count 7 and Rank 3 here.
        listener.onDataReady("OK{\"Count\":\"7\",\"Min\":\"95\",\"Max\":\"1840\",\"Rank\":\"3\",\"Avg\":\"310\"}", null);
        assertRank(dialogWith(null, R.id.count), "7", "3");
        String[][] cases = {{"Error: timeout", "خطا در ارتباط رخ داده است. لطفا بعدا سعی نمایید"},
                {"Access denied", ERR}, {"OK<html>", ERR}};
        for (String[] c : cases) {
            // Remembers the latest dialog, so the wait below needs a new one for each case.
            Dialog before = ShadowDialog.getLatestDialog();
            listener.onDataReady(c[0], null);
            // c[0] labels a failure with the reply that caused it.
            assertEquals(c[0], c[1], text(dialogWith(before, R.id.message), R.id.message));
        }
    }

    @Test
    public void outagesListTheBillsOutages() {
        // Item 13 starts SubscriberOutage, which is then built from the started intent.
        Master master = tapped(kermanJonob("3059721104", true), 13);
        SubscriberOutage screen = Robolectric.buildActivity(SubscriberOutage.class, nextStarted(master)).setup().get();
        ListView list = screen.outageListView;
        // The service lists two outages for this bill.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("قطعی فیوز ترانس", ((TextView) row.findViewById(R.id.desc)).getText().toString());
        // Row 1 is an unplanned outage, so its flag shows the negative answer.
        assertEquals("خیر", ((TextView) row.findViewById(R.id.planned)).getText().toString());
    }

    @Test
    public void outagesWithoutAListShowTheServicesMessage() {
        for (String info : new String[] {"{\"IsSuccess\":true,\"ResultMessage\":\"none\",\"OutageList\":[]}",
                "{\"IsSuccess\":false,\"ResultMessage\":\"none\"}"}) {
            SubscriberOutage screen = outages(info);
            assertEquals("none", screen.messageView.getText().toString());
            assertEquals(View.VISIBLE, screen.messageView.getVisibility());
            assertEquals(View.GONE, screen.outageListView.getVisibility());
        }
        // Info that is not JSON is shown as a dialog, and its OK button finishes the screen.
        SubscriberOutage screen = outages("سرویس در دسترس نیست");
        Dialog d = dialogWith(null, R.id.message);
        assertEquals("سرویس در دسترس نیست", text(d, R.id.message));
        d.findViewById(R.id.btnok).performClick();
        assertTrue(screen.isFinishing());
    }

    static SubscriberOutage outages(String info) {
        // The Info extra carries the reply text directly, so each case needs no service call.
        Intent i = new Intent().putExtra("billid", "3059721104").putExtra("Info", info);
        return Robolectric.buildActivity(SubscriberOutage.class, i).setup().get();
    }
}
