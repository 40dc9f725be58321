/*
 * Acts on the answer to a delete confirmation for one inbox message. A YES removes the message by
 * its id from the local database and tells the inbox list adapter to redraw.
 */
package app.ui;

import app.database.InboxDao;
import app.support.DialogResult;
import app.support.DialogResultListener;
import com.belsator.customer.InboxActivity;
import com.belsator.customer.database.AppDatabase;
import com.belsator.customer.objects.InboxModel;

public class InboxDeleteConfirmListener implements DialogResultListener {

    public final InboxActivity.InboxAdapterListener owner;
    public final InboxModel inboxItem;

    public InboxDeleteConfirmListener(InboxActivity.InboxAdapterListener owner, InboxModel inboxItem) {
        this.owner = owner;
        this.inboxItem = inboxItem;
    }

    @Override
    public void onResult(DialogResult result) {
        // Any other answer leaves the message and the list untouched.
        if (result == DialogResult.YES) {
            // Remove the message from the local database and refresh the list
            InboxDao dao = AppDatabase.getInstance().inboxDao();
            dao.deleteInboxById(inboxItem.id);
            owner.activity.adapter.notifyDataSetChanged();
        }
    }
}
