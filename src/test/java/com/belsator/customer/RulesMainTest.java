/*
 * Checks two AppConfig-level rules. The first is the ten-digit national code check digit. The
 * second is how DebitUpdateResponseListener merges a debit reply into the saved bill list, posts a
 * notification and tolerates bad input.
 */
package com.belsator.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;

import java.util.List;

import app.ui.AppConfig;
import app.ui.DebitUpdateResponseListener;

public class RulesMainTest extends AppTestBase {
    @Test
    public void nationalCodeRules() {
        // A code that is too short, has all digits equal or contains a non-digit is rejected
        // regardless of its checksum.
        assertFalse(AppConfig.isValidNationalCode("037412569"));
        assertFalse(AppConfig.isValidNationalCode("1111111111"));
        assertFalse(AppConfig.isValidNationalCode("03741256a4"));
        // Weights 10 down to 2 on the first nine digits give 183. 183 mod 11 is 7, so the check
        // digit must be 11 - 7 = 4.
        assertTrue(AppConfig.isValidNationalCode("0374125694")); // remainder 7: 11 - 7
        assertFalse(AppConfig.isValidNationalCode("0374125695"));
        // The weighted sum is 210 and 210 mod 11 is 1, so a remainder below 2 is used as the check
        // digit itself.
        assertTrue(AppConfig.isValidNationalCode("1234567891")); // remainder 1: itself
        // Only 3×3 + 1×2 = 11 is non-zero, and 11 mod 11 is 0, so the check digit is 0.
        assertTrue(AppConfig.isValidNationalCode("0000000310")); // remainder 0: itself
        assertFalse(AppConfig.isValidNationalCode("1234567890"));
    }

    @Test
    public void debitMerge() {
        Main main = MainTest.startMain();
        for (String[] b : new String[][] { { "1", "" }, { "2", "500" }, { "3", "500" }, { "4", "500" } })
            AppConfig.bills.add(MainTest.bill(b[0], b[1]));
        DebitUpdateResponseListener listener = new DebitUpdateResponseListener(main);
        // Bill 9 is not in the list and must be ignored. Bill 3's debit is unchanged, bills 1, 2
        // and 4 change, and bill 1 also gains a Custid.
        listener.onDataReady("[{BillId:'1',Debit:'900',Custid:'c1'},{BillId:'2',Debit:'600'},{BillId:'3',Debit:'500'},"
                + "{BillId:'4',Debit:'400'},{BillId:'9',Debit:'999'}]", null);
        assertEquals(List.of("900", "600", "500", "400"), AppConfig.bills.stream().map(b -> b.LastUpdate).toList());
        assertEquals("c1", AppConfig.bills.get(0).Custid);
        assertTrue(MainTest.saved().contains("\"LastUpdate\":\"400\""));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification text's last line must be 2.
        assertTrue(shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence("android.text")
                .toString().endsWith(" \n2"));
        // A reply that is not JSON must leave the bills untouched and must not throw.
        listener.onDataReady("not json", null);
        assertEquals("900", AppConfig.bills.get(0).LastUpdate);
        assertEquals(4, AppConfig.bills.size());
    }
}
