/*
 * Lists the inbox messages through InboxAdapter and marks every stored message read as soon as the
 * screen is created, before any is opened.
 */
package com.belsator.customer;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.belsator.customer.database.AppDatabase;

import app.support.Named;
import app.ui.adapters.InboxAdapter;

/**
 * The pushed messages, newest first; opening the inbox marks them all read.
 */
public class InboxActivity extends AppCompatActivity {
    public InboxAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);
        // The listener gets its back-reference to this activity before the adapter receives it.
        InboxAdapterListener listener = new InboxAdapterListener();
        listener.activity = this;
        adapter = new InboxAdapter(this, listener);
        ((ListView) findViewById(R.id.lst)).setAdapter(adapter);
        // Everything is marked read when the screen is created, whether or not the messages are
        // scrolled to.
        AppDatabase.getInstance().inboxDao().markAllRead();
    }

    /**
     * A static nested class, so it reaches the activity only through the field set in onCreate.
     */
    public static class InboxAdapterListener implements Named {
        public InboxActivity activity;
    }
}
