/*
 * Copies title, alert and appKeys from a push's JSON into a new InboxModel and inserts it, so the
 * inbox shows it as unread.
 */
package com.belsator.customer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belsator.customer.database.AppDatabase;
import com.belsator.customer.objects.InboxModel;

import org.json.JSONObject;

/**
 * Stores each pushed message (Parse's com.parse.Data: title, alert, appKeys) in the inbox.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Malformed JSON throws here, and the catch only prints the trace, so that push is
            // lost and no row is stored.
            JSONObject data = new JSONObject(intent.getStringExtra("com.parse.Data"));
            InboxModel message = new InboxModel();
            // optString gives an empty string for an absent key, so a parsed message never stores
            // null in these fields.
            message.title = data.optString("title");
            message.alert = data.optString("alert");
            message.appKeys = data.optString("appKeys");
            AppDatabase.getInstance().inboxDao().insert(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
