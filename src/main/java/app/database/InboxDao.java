/*
 * Declares the Inbox operations: list all rows, insert one, delete by id, and mark every row read.
 */
package app.database;

import com.belsator.customer.objects.InboxModel;

import java.util.List;

public interface InboxDao {
    List<InboxModel> getInbox();

    void insert(InboxModel model);

    void deleteInboxById(int id);

    void markAllRead();
}
