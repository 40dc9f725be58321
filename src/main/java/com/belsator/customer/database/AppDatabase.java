/*
 * Keeps one Room database, file inbox.db, in a static field. getInstance returns null until open
 * has run.
 */
package com.belsator.customer.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.database.InboxDao;

public abstract class AppDatabase extends RoomDatabase {
    public static AppDatabase instance;

    public static AppDatabase getInstance() {
        return instance;
    }

    public static void open(Context context) {
        // Main-thread queries let receivers and screens call the DAO directly. Calling open again
        // replaces the instance.
        instance = Room.databaseBuilder(context, AppDatabase.class, "inbox.db").allowMainThreadQueries().build();
    }

    public abstract InboxDao inboxDao();
}
