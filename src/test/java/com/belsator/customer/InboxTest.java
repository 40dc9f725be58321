/*
 * Checks the inbox end to end. A push broadcast reaches PushReceiver and lands in the database,
 * InboxActivity shows it, and taps, deletes and direct DAO calls change what is stored. Rows come
 * back newest first, so in these tests index 0 is the message pushed last.
 */
package com.belsator.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.database.InboxDao;
import com.belsator.customer.database.AppDatabase;
import com.belsator.customer.objects.InboxModel;

public class InboxTest extends AppTestBase {
    /**
     * Sends the Parse push action to this package with the JSON in com.parse.Data. keys is
     * inserted raw, so it must itself be a JSON object, and the single quotes depend on org.json's
     * lenient parsing.
     */
    static void push(String title, String keys) {
        Context c = RuntimeEnvironment.getApplication();
        c.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(c.getPackageName())
                .putExtra("com.parse.Data", "{title:'" + title + "',alert:'msg',appKeys:" + keys + "}"));
        // Delivers the queued broadcast now, so the row is already stored when push returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call builds and starts a new InboxActivity, which reads the rows again.
     */
    static InboxActivity open() {
        return Robolectric.buildActivity(InboxActivity.class).setup().get();
    }

    static View row(InboxActivity inbox, int i) {
        ListView list = inbox.findViewById(R.id.lst);
        // Inflating through the adapter gives a finished row without laying out the list.
        return list.getAdapter().getView(i, null, list);
    }

    static Typeface title(View row) {
        return ((TextView) row.findViewById(R.id.title)).getTypeface();
    }

    @Test
    public void pushShowsUnreadInBoldThenRead() {
        push("Notice", "{type:'LINK',url:'http://example.com/a'}");
        View row = row(open(), 0);
        assertEquals("Notice", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("msg", ((TextView) row.findViewById(R.id.message)).getText().toString());
        // A new message is first shown with a bold title.
        assertEquals(Typeface.BOLD, title(row).getStyle());
        // A second InboxActivity shows the same row in normal style, so the first opening marked
        // it read.
        assertEquals(Typeface.NORMAL, title(row(open(), 0)).getStyle());
    }

    @Test
    public void tappingRowsOpensTheirContent() {
        push("link", "{type:'LINK',url:'http://example.com/a'}");
        push("pay", "{type:'PAY_BILL',billId:'3059721104',payId:'49366'}");
        push("page", "{type:'SERVICE_PAGE',billId:'3059721104'}");
        InboxActivity inbox = open();
        // Rows are newest first: 0 is page, 1 is pay and 2 is link. page leads to Master with its
        // billId as the billid extra.
        row(inbox, 0).findViewById(R.id.ln).performClick();
        Intent page = nextStarted(inbox);
        assertEquals(Master.class.getName(), page.getComponent().getClassName());
        assertEquals("3059721104", page.getStringExtra("billid"));
        row(inbox, 1).findViewById(R.id.ln).performClick();
        Intent pay = nextStarted(inbox);
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        // The payment link is built from the service address plus the message's billId and payId.
        assertEquals("http://" + service.address() + "/androidservices/Pardakht.html?billid=3059721104&payid=49366&bank=samankish",
                pay.getDataString());
        row(inbox, 2).findViewById(R.id.ln).performClick();
        assertEquals("http://example.com/a", nextStarted(inbox).getDataString());
    }

    @Test
    public void deleteAsksThenRemoves() {
        push("old", "{}");
        push("new", "{}");
        InboxActivity inbox = open();
        // Row 0 is new. It is removed only after the yes button in the confirmation dialog.
        row(inbox, 0).findViewById(R.id.delete).performClick();
        MainTest.shown(R.id.btnyes).findViewById(R.id.btnyes).performClick();
        // The adapter and the stored rows must each lose exactly that one message.
        assertEquals(1, inbox.adapter.getCount());
        List<InboxModel> left = AppDatabase.getInstance().inboxDao().getInbox();
        assertEquals("old", left.get(0).title);
        assertEquals(1, left.size());
    }

    @Test
    public void daoNumbersNewestFirstMarksReadDeletes() {
        InboxDao dao = AppDatabase.getInstance().inboxDao();
        for (String t : new String[] { "a", "b" }) {
            InboxModel m = new InboxModel();
            m.title = t;
            // The model's id is left at 0, and the insert assigns a positive one, as checked
            // below.
            dao.insert(m);
        }
        List<InboxModel> all = dao.getInbox();
        assertEquals("b", all.get(0).title);
        // Newest first means descending ids. b was inserted second, so it has the larger id.
        assertTrue(all.get(0).id > all.get(1).id && all.get(1).id > 0);
        assertTrue(!all.get(0).isRead && !all.get(1).isRead);
        dao.markAllRead();
        assertTrue(dao.getInbox().stream().allMatch(m -> m.isRead));
        // Deleting by a's id leaves only b, which is now unread no longer but still present.
        dao.deleteInboxById(all.get(1).id);
        all = dao.getInbox();
        assertEquals(1, all.size());
        assertEquals("b", all.get(0).title);
    }
}
