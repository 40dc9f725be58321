package app.database;

import c.r.f_2;

import com.belsator.customer.database.AppDatabase_Impl;

/**
 * Creates the Inbox table and writes the schema identity row into room_master_table.
 */
public class DatabaseCallback extends f_2.a {

    public final AppDatabase_Impl database;

    public DatabaseCallback(AppDatabase_Impl db, int version) {
        super(version);
        database = db;
    }

    @Override
    public void a(c.t.a.b_2 _db) {
        c.t.a.f.a frameworkDb = (c.t.a.f.a) _db;
        // IF NOT EXISTS lets this run again on an existing database without error.
        frameworkDb.b.execSQL("CREATE TABLE IF NOT EXISTS `Inbox` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `alert` TEXT, `appKeys` TEXT, `isRead` INTEGER NOT NULL)");
        frameworkDb.b.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps exactly one identity row at id 42. The hash must change whenever
        // the Inbox schema above changes.
        frameworkDb.b.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"6e0f608c1fcec0a0b0fde7a279ea15b2\")");
    }
}
