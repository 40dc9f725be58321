/*
 * Supplies the schema steps that Room's open helper runs: it creates the Inbox table and Room's
 * master table with a fixed identity hash, drops Inbox when asked, and passes open events to the
 * owning database. The helper calls createAllTables for a new file and onOpen each time the file
 * is opened.
 */
package app.database;

import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.belsator.customer.database.AppDatabase_Impl;

public class DatabaseCallback extends RoomOpenHelper.Delegate {

    public final AppDatabase_Impl database;

    public DatabaseCallback(AppDatabase_Impl db, int version) {
        super(version);
        database = db;
    }

    @Override
    public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Inbox` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `alert` TEXT, `appKeys` TEXT, `isRead` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The row with id 42 stores the schema identity hash that Room checks on open, so it must
        // match the schema that createAllTables builds.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"6e0f608c1fcec0a0b0fde7a279ea15b2\")");
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Inbox`");
    }

    @Override
    public void onCreate(SupportSQLiteDatabase _db) {
    }

    @Override
    public void onOpen(SupportSQLiteDatabase _db) {
        // Hands the opened connection back to the database object so it can finish its own
        // open-time setup.
        database.onDatabaseOpened(_db);
    }
}
