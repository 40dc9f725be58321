/*
 * Builds the open helper Room needs from its configuration, tracks changes to the Inbox table and
 * hands out one lazily built InboxDaoImpl.
 */
package com.belsator.customer.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.database.DatabaseCallback;
import app.database.InboxDao;
import app.database.InboxDaoImpl;

/**
 * The implementation Room looks up for AppDatabase: one Inbox table, created by DatabaseCallback.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Passed to RoomOpenHelper as both the identity hash and the legacy hash, which it compares
     * with the hash stored in the database file.
     */
    public static final String IDENTITY_HASH = "6e0f608c1fcec0a0b0fde7a279ea15b2";
    public volatile InboxDao inboxDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        RoomOpenHelper callback = new RoomOpenHelper(config, new DatabaseCallback(this, 1), IDENTITY_HASH, IDENTITY_HASH);
        // The file name comes from the configuration, which is inbox.db as given in
        // AppDatabase.open.
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "Inbox");
    }

    @Override
    public void clearAllTables() {
        // Removes every row but keeps the table.
        getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `Inbox`");
    }

    public void onDatabaseOpened(SupportSQLiteDatabase db) {
        // Keeps the opened database and starts invalidation tracking on it.
        mDatabase = db;
        internalInitInvalidationTracker(db);
    }

    @Override
    public synchronized InboxDao inboxDao() {
        // synchronized stops two threads from each building a DAO, and the volatile field makes
        // the built one visible to all threads.
        if (inboxDao == null)
            inboxDao = new InboxDaoImpl(this);
        return inboxDao;
    }
}
