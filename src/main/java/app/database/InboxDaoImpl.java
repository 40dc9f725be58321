package app.database;

import android.database.Cursor;

import c.r.b_2;
import c.r.c_2;
import c.r.e_2;
import c.r.g_2;
import c.r.h_2;

import com.belsator.customer.objects.InboxModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Hand-bound access to the Inbox table: insert, delete by id, mark all rows read, and a
 * newest-first read.
 */
public final class InboxDaoImpl implements InboxDao {

    public final e_2 database;
    public final c_2 insertionAdapter;
    public final b_2 deletionAdapter;
    public final h_2 updateAdapter;

    public InboxDaoImpl(e_2 database) {
        this.database = database;
        insertionAdapter = new c_2(database) {
            @Override
            public String c() {
                // nullif(?, 0) turns an id of 0 into NULL, so a model with id 0 gets a fresh
                // autoincrement id. OR ABORT makes the insert fail on an existing nonzero id.
                return "INSERT OR ABORT INTO `Inbox`(`id`,`title`,`alert`,`appKeys`,`isRead`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void a(c.t.a.f.e_2 stmt, Object entity) {
                InboxModel value = (InboxModel) entity;
                // Bind positions 1 to 5 follow the column order of the INSERT above. Null strings
                // are bound as NULL explicitly.
                stmt.b.bindLong(1, value.id);
                if (value.title == null) {
                    stmt.b.bindNull(2);
                } else {
                    stmt.b.bindString(2, value.title);
                }
                if (value.alert == null) {
                    stmt.b.bindNull(3);
                } else {
                    stmt.b.bindString(3, value.alert);
                }
                if (value.appKeys == null) {
                    stmt.b.bindNull(4);
                } else {
                    stmt.b.bindString(4, value.appKeys);
                }

                // isRead is stored as 1 or 0 to fit the INTEGER NOT NULL column.
                stmt.b.bindLong(5, value.isRead ? 1 : 0);
            }
        };
        deletionAdapter = new b_2<InboxModel>(database) {
            @Override
            public String c() {
                return "DELETE FROM `Inbox` WHERE `id` = ?";
            }
        };
        updateAdapter = new h_2(database) {
            @Override
            public String c() {
                // There is no WHERE clause, so this marks every Inbox row read, whatever entity is
                // passed.
                return "UPDATE Inbox SET isRead = 1";
            }
        };
    }

    public List<InboxModel> getInbox() {
        // Ids autoincrement, so descending id order returns the newest messages first.
        final String _sql = "SELECT * FROM Inbox ORDER BY id DESC";
        final g_2 _statement = g_2.a(_sql, 0);
        database.a();
        final Cursor _cursor = ((c.t.a.f.a) ((c.t.a.f.b_2) database.c_4).a()).a(_statement);
        try {
            // Column indexes are resolved once, by name. getColumnIndexOrThrow fails immediately
            // if the table lacks a column.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfAlert = _cursor.getColumnIndexOrThrow("alert");
            final int _cursorIndexOfAppKeys = _cursor.getColumnIndexOrThrow("appKeys");
            final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isRead");
            // The list is presized to the cursor's row count. An empty table yields an empty list,
            // never null.
            final List<InboxModel> _result = new ArrayList<InboxModel>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final InboxModel _item;
                _item = new InboxModel();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.id = _tmpId;
                final String _tmpTitle;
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
                // Any nonzero stored value reads as true.
                _tmpIsRead = _tmp != 0;
                _item.isRead = _tmpIsRead;
                _result.add(_item);
            }
            return _result;
        } finally {
            // This runs on every exit path, including when row mapping throws.
            _cursor.close();
            _statement.q();
        }
    }
}
