/*
 * Implements the Inbox operations on a Room database. Three reusable statement helpers are built
 * once in the constructor, and getInbox runs its own query. Inserts bind every InboxModel field,
 * deletes bind only the id, and marking read updates all rows in one statement. getInbox reads
 * rows with the newest id first into fresh InboxModel objects, and it closes the cursor and
 * releases the query even when reading throws.
 */
package app.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.belsator.customer.objects.InboxModel;

import java.util.ArrayList;
import java.util.List;

public final class InboxDaoImpl implements InboxDao {

    public final RoomDatabase database;
    public final EntityInsertionAdapter insertionAdapter;
    public final EntityDeletionOrUpdateAdapter deletionAdapter;
    public final SharedSQLiteStatement updateAdapter;

    public InboxDaoImpl(RoomDatabase database) {
        this.database = database;
        insertionAdapter = new EntityInsertionAdapter(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so a new model whose id is left at 0
                // gets an AUTOINCREMENT key; any other id is inserted as given, and OR ABORT makes
                // the insert fail if that id already exists.
                return "INSERT OR ABORT INTO `Inbox`(`id`,`title`,`alert`,`appKeys`,`isRead`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Object entity) {
                InboxModel value = (InboxModel) entity;
                // Bind positions 1 to 5 must follow the column order written in the INSERT text
                // above.
                stmt.bindLong(1, value.id);
                if (value.title == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.title);
                }
                if (value.alert == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.alert);
                }
                if (value.appKeys == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.appKeys);
                }

                // SQLite has no boolean type, so isRead is stored as 1 or 0; getInbox reads any
                // non-zero value back as true.
                stmt.bindLong(5, value.isRead ? 1 : 0);
            }
        };
        deletionAdapter = new EntityDeletionOrUpdateAdapter<InboxModel>(database) {
            @Override
            public String createQuery() {
                // Only the primary key is bound, so the other fields of the entity passed in play
                // no part in the delete.
                return "DELETE FROM `Inbox` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, InboxModel entity) {
                stmt.bindLong(1, entity.id);
            }
        };
        updateAdapter = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE Inbox SET isRead = 1";
            }
        };
    }

    @Override
    public void insert(InboxModel model) {
        insertionAdapter.insert(model);
    }

    @Override
    public void deleteInboxById(int id) {
        // A model with only its id set is enough to target the row; an id with no matching row
        // deletes nothing and does not throw.
        InboxModel model = new InboxModel();
        model.id = id;
        deletionAdapter.handle(model);
    }

    @Override
    public void markAllRead() {
        // acquire hands out a shared compiled statement; releasing it in finally returns it for
        // the next call even when the update throws.
        SupportSQLiteStatement stmt = updateAdapter.acquire();
        try {
            // With no WHERE clause, every row is set to read, including rows that are already
            // read.
            stmt.executeUpdateDelete();
        } finally {
            updateAdapter.release(stmt);
        }
    }

    @Override
    public List<InboxModel> getInbox() {
        final String _sql = "SELECT * FROM Inbox ORDER BY id DESC";
        // The argument count is 0 because the query text has no placeholders to bind.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Room rejects this blocking read when the caller is inside a suspending transaction.
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = database.query(_statement);
        try {
            // Column indexes are looked up once before the loop rather than per row; a missing
            // column throws here instead of yielding -1.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfAlert = _cursor.getColumnIndexOrThrow("alert");
            final int _cursorIndexOfAppKeys = _cursor.getColumnIndexOrThrow("appKeys");
            final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isRead");
            // The list is sized to the row count; an empty table gives an empty list, not null.
            final List<InboxModel> _result = new ArrayList<InboxModel>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final InboxModel _item;
                _item = new InboxModel();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.id = _tmpId;
                final String _tmpTitle;
                // getString returns null for NULL columns, so title, alert and appKeys come back
                // null exactly as bind stored them.
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _item.title = _tmpTitle;
                final String _tmpAlert;
                _tmpAlert = _cursor.getString(_cursorIndexOfAlert);
                _item.alert = _tmpAlert;
                final String _tmpAppKeys;
                _tmpAppKeys = _cursor.getString(_cursorIndexOfAppKeys);
                _item.appKeys = _tmpAppKeys;
                final boolean _tmpIsRead;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsRead);
                _tmpIsRead = _tmp != 0;
                _item.isRead = _tmpIsRead;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
