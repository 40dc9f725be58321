/*
 * Tests the SMS path that Master uses when the connection preference is off. Requests leave
 * through the shadowed SmsManager, and the SmsGateway helper feeds replies back. Those replies
 * open screens, show dialogs or update the customer service. smsMode must run before Master is
 * opened, because the menu is built from the preference and the province at that point. Payloads
 * are also checked to be encrypted in both directions with PayloadCrypto.
 */
package com.belsator.customer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import app.support.PayloadCrypto;
import app.ui.AppConfig;
import stubs.CustomersService;
import stubs.SmsGateway;

public class SmsTest extends AppTestBase {
    static void smsMode() {
        // commit writes synchronously, so Master sees the value as soon as it reads the
        // preference.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("connection", false).commit();
        AppConfig.selectedProvince = AppConfig.Province.Kerman_Jonob;
    }

    static Master smsMaster(String bill) {
        smsMode();
        Master master = openMaster(bill);
        assertFalse(master.full);
        return master;
    }

    static ShadowSmsManager.TextMultipartParams lastSms() {
        // Returns the most recent multipart SMS; tests join its parts to read the whole body.
        return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
    }

    static boolean smsDataSent() {
        // True if any SMS_DATA broadcast was sent during the test.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "SMS_DATA".equals(i.getAction()));
    }

    @Test
    public void smsRepliesOpenTheMenusScreens() {
        Master master = smsMaster("3059721104");
        // Each pair holds a menu index and the mode number that must follow "AndroidApp*" in its
        // request, in the same order as screens.
        int[][] menuToMode = {{1, 1}, {3, 3}, {2, 4}, {13, 5}};
        Class<?>[] screens = {BranchInfo.class, PaymentHistory.class, GetConsumption.class, SubscriberOutage.class};
        for (int i = 0; i < screens.length; i++) {
            tapMenu(master, menuToMode[i][0]);
            assertEquals("2000000001", lastSms().getDestinationAddress());
            assertTrue(String.join("", lastSms().getParts()).startsWith("AndroidApp*" + menuToMode[i][1] + "*"));
            // Each reply must start its screen with the bill id extra.
            gateway.deliverReplies(master);
            Intent next = nextStarted(master);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals("3059721104", next.getStringExtra("billid"));
        }
        tapMenu(master, 12);
        gateway.deliverReplies(master);
        // Item 12's reply shows a rank dialog reading 412. Item 16's reply then shows a new dialog
        // holding the payment id and the amount.
        assertEquals("412", text(nextDialog(null), R.id.rank));
        Dialog rank = ShadowDialog.getLatestDialog();
        tapMenu(master, 16);
        gateway.deliverReplies(master);
        // The rank dialog is passed so that the dialog shown after it is the one read.
        String debit = text(nextDialog(rank), R.id.message);
        assertTrue(debit, debit.contains("49366") && debit.contains("493000"));
        assertTrue(smsDataSent());
    }

    @Test
    public void smsReplyWithTheMenuClosedOpensItAgain() {
        smsMode();
        ActivityController<Master> menu = Robolectric.buildActivity(Master.class,
                new Intent().putExtra("billid", "3059721104")).setup();
        waitUntil(() -> menu.get().lv.getAdapter() != null);
        tapMenu(menu.get(), 1);
        gateway.deliverReplies(menu.get());
        assertEquals(BranchInfo.class.getName(), nextStarted(menu.get()).getComponent().getClassName());
        // A single reply must start BranchInfo only once.
        assertNull(shadowOf(menu.get()).getNextStartedActivity());
        tapMenu(menu.get(), 1);
        // The second request's reply arrives after Master is destroyed and is delivered through
        // the application context.
        menu.pause().stop().destroy();
        gateway.deliverReplies(RuntimeEnvironment.getApplication());
        Intent reopen = nextStarted(menu.get());
        // With no menu open to receive it, the reply reopens Master. That new Master then forwards
        // to BranchInfo with the reply text in the Info extra.
        assertEquals(Master.class.getName(), reopen.getComponent().getClassName());
        Master master = Robolectric.buildActivity(Master.class, reopen).setup().get();
        Intent branch = nextStarted(master);
        assertEquals(BranchInfo.class.getName(), branch.getComponent().getClassName());
        assertTrue(branch.getStringExtra("Info").contains("علی احمدی"));
    }

    @Test
    public void mobileRegisterAndDeleteGoToTheProvinceNumber() {
        // Register and delete also work in internet mode. Each asks for confirmation and then
        // sends a fixed-format SMS to the second number.
        Master master = openMaster("3059721104");
        for (String op : new String[] {"P", "D"}) {
            Dialog before = ShadowDialog.getLatestDialog();
            tapMenu(master, op.equals("P") ? 14 : 15);
            nextDialog(before).findViewById(R.id.btnyes).performClick();
            assertEquals("2000000002", lastSms().getDestinationAddress());
            // The body is *P* or *D*, then the bill id and #, with no encryption.
            assertEquals("*" + op + "*3059721104#", String.join("", lastSms().getParts()));
            gateway.deliverReplies(master);
            boolean registered = service.customer("3059721104").getAsJsonArray("SmsMobiles").toString()
                    .contains(gateway.deviceNumber());
            // After P the device number must be among the customer's SmsMobiles; after D it must
            // be gone.
            assertEquals(op.equals("P"), registered);
        }
        assertFalse(smsDataSent());
    }

    @Test
    public void smsPayloadsAreEncryptedBothWays() {
        Master master = smsMaster("3059721104");
        Master.sendEncryptedRequest(master, 3);
        // A limit of 3 keeps everything after the second * as the payload, even if it holds more
        // asterisks.
        String[] parts = String.join("", lastSms().getParts()).split("\\*", 3);
        String json = CustomersService.decrypt(parts[2]);
        assertEquals("3059721104", JsonParser.parseString(json).getAsJsonObject().get("billId").getAsString());
        assertEquals("سلام", PayloadCrypto.decryptPayload(SmsGateway.encryptReply("سلام")));
        // A string that is not an encrypted payload must decrypt to null rather than throw.
        assertNull(PayloadCrypto.decryptPayload("bm90IGEgcGF5bG9hZA=="));
        // A reply with the "Android*3*" prefix carrying an encrypted empty list must not send
        // SMS_DATA.
        gateway.deliver(master, "2000000001", "Android*3*" + SmsGateway.encryptReply("[]"));
        assertFalse(smsDataSent());
    }
}
