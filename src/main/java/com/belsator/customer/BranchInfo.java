/*
 * Shows a service reply as text under the bill id from the intent. format reads the reply with
 * JSONTokener and wraps a lone object in an array. Each object's keys are printed as "key: value"
 * lines, with a blank line between objects. A reply that cannot be read this way is returned
 * unchanged.
 */
package com.belsator.customer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belsator.customer.objects.CTextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Iterator;

/**
 * Shows the "Info" reply (a JSON object, or an array of them, of label → value) under the bill id.
 */
public class BranchInfo extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);
        ((CTextView) findViewById(R.id.billid)).setText(getIntent().getStringExtra("billid"));
        ((CTextView) findViewById(R.id.txt)).setText(format(getIntent().getStringExtra("Info")));
    }

    public static String format(String info) {
        StringBuilder text = new StringBuilder();
        try {
            Object value = new JSONTokener(info).nextValue();
            // {"a":1} gives "a: 1", and [{"a":1},{"b":2}] gives "a: 1", a blank line, then "b: 2".
            JSONArray rows = value instanceof JSONArray ? (JSONArray) value : new JSONArray().put(value);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                // An array element that is not an object makes getJSONObject throw, so the raw
                // reply is shown in place of any partial text.
                for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    text.append(key).append(": ").append(row.opt(key)).append("\n");
                }
                text.append("\n");
            }
        } catch (Exception e) {
            // not JSON: the service's message
            return info;
        }
        // trim drops the last object's trailing newline and blank line.
        return text.toString().trim();
    }
}
