/*
 * Checks how HistoryAdapter renders payment rows parsed from service-style JSON, and how
 * SoapRequester reports failures to its callback. The first test builds rows with Gson and reads
 * each cell back through getView. The second test waits for asynchronous callbacks to fill a
 * shared array.
 */
package com.belsator.customer;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import com.belsator.customer.objects.HistoryEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.support.ServiceLabels;
import app.support.SoapRequester;
import app.ui.AppConfig;
import app.ui.adapters.HistoryAdapter;

public class MasterRulesTest extends AppTestBase {
    /**
     * Inflates a fresh row with no convertView and no parent, then returns the text of one child
     * TextView, so each call sees only what the adapter binds for that position.
     */
    static String cell(HistoryAdapter a, int row, int id) {
        View v = a.getView(row, null, null);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void historyRowDateIsNextDayInPersianAndChannelIsLabelled() {
        // Row 0 has a full UTC timestamp and a valid channel. Row 1 has a date with no time and
        // row 2 has no date; both must render an empty date. Rows 1 to 4 hold channels the test
        // expects to render empty: 4, 150, a non-number and a negative.
        ArrayList<HistoryEntity> rows = new Gson().fromJson("[{PAYMENT_DATE:'2024-03-19T23:30:00Z',CHANNEL_TYPE:'99'},"
                + "{PAYMENT_DATE:'2024-03-19',CHANNEL_TYPE:'4'},{CHANNEL_TYPE:'150'},{CHANNEL_TYPE:'x'},{CHANNEL_TYPE:'-1'}]",
                new TypeToken<ArrayList<HistoryEntity>>() { }.getType());
        HistoryAdapter a = new HistoryAdapter(RuntimeEnvironment.getApplication(), rows);
        // 23:30 UTC on 19 March 2024 is shown as the next day, 20 March, which is 1403/01/01 in
        // the Persian calendar.
        assertEquals("1403/01/01", cell(a, 0, R.id.date));
        assertEquals(new ServiceLabels().labels[99], cell(a, 0, R.id.channel));
        assertEquals("", cell(a, 1, R.id.date));
        assertEquals("", cell(a, 2, R.id.date));
        for (int i = 1; i < 5; i++)
            assertEquals("", cell(a, i, R.id.channel));
    }

    @Test
    public void soapFaultAndUnreachableServerReachTheCallback() {
        // There is one slot per call; the array lets the lambdas write their results while staying
        // effectively final.
        String[] got = new String[2];
        new SoapRequester().execute2(RuntimeEnvironment.getApplication(), "NoSuchMethod", null, (d, t) -> got[0] = d);
        waitUntil(() -> got[0] != null);
        assertTrue(got[0], got[0].contains("Server did not recognize the value of HTTP Header SOAPAction: http://tempuri.org/NoSuchMethod"));
        // Port 1 on loopback has no listener, so the second request fails to connect and the
        // callback must still receive a non-empty message.
        AppConfig.serverAddress = "127.0.0.1:1";
        new SoapRequester().execute2(RuntimeEnvironment.getApplication(), "GetNews", null, (d, t) -> got[1] = d);
        waitUntil(() -> got[1] != null);
        assertFalse(got[1].isEmpty());
    }
}
