/*
 * Runs for each received SMS. The body pieces are joined, messages in any other format are
 * ignored, and a matching reply is passed on inside the app, with Master as the fallback.
 */
package com.belsator.customer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Hands a service reply SMS, AndroidApp*serviceId*payload, to Master as an ordered SMS_DATA
 * broadcast; when no open Master takes it, starts Master with the reply.
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        StringBuilder body = new StringBuilder();
        // A long SMS arrives as several parts, and appending them in order restores the full body
        // before it is split.
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent))
            body.append(message.getMessageBody());
        // The limit of 3 keeps any further asterisks in the payload: AndroidApp*7*a*b gives
        // serviceId 7 and smsData a*b.
        String[] parts = body.toString().split("\\*", 3);
        if (parts.length < 3 || !parts[0].equals("AndroidApp"))
            return;
        Intent data = new Intent("SMS_DATA");
        // Restricts delivery to this app's own receivers.
        data.setPackage(context.getPackageName());
        data.putExtra("serviceId", parts[1]);
        data.putExtra("smsData", parts[2]);
        // The result starts as RESULT_CANCELED, and this final receiver runs after every other
        // one. Master is therefore started only when no receiver set the result to RESULT_OK.
        context.sendOrderedBroadcast(data, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (getResultCode() != Activity.RESULT_OK)
                    context.startActivity(new Intent(context, Master.class).putExtras(intent)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }, null, Activity.RESULT_CANCELED, null, null);
    }
}
