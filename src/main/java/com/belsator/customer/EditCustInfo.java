/*
 * Lets the user edit a bill's customer fields and send them back. onCreate parses the Cust extra
 * as a JSON object and adds a label and an edit box for each key to fieldList, tagging each box
 * with its key. save copies the boxes back into the same fields object by tag and sends it as
 * UpdateCustInfo. When Cust is not a JSON object, it is shown as an error and the activity
 * finishes once the message is acknowledged.
 */
package com.belsator.customer;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.belsator.customer.objects.CEditText;
import com.belsator.customer.objects.CTextView;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

import app.support.DataCallback;
import app.support.DialogResult;
import app.support.DialogResultListener;
import app.support.SoapRequester;
import app.ui.AppConfig;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The customer's fields ("Cust") of a verified bill, editable; saving sends them back.
 */
public class EditCustInfo extends AppCompatActivity {
    public SoapRequester service = new SoapRequester();
    public String billId;
    /**
     * Stays null when parsing fails; onCreate then returns before the save button gets its
     * listener, so save never runs on a null object.
     */
    public JSONObject fields;
    /**
     * Holds labels and edit boxes in turn; save tells them apart by type.
     */
    public LinearLayout fieldList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_cust);
        billId = getIntent().getStringExtra("BillId");
        ((CTextView) findViewById(R.id.billid)).setText(billId);
        fieldList = (LinearLayout) findViewById(R.id.ln);
        try {
            fields = new JSONObject(getIntent().getStringExtra("Cust"));
        } catch (Exception e) {
            // not the customer's fields: the service's message
            AppUtils.showError(this, getIntent().getStringExtra("Cust"), new DialogResultListener() {
                @Override
                public void onResult(DialogResult result) {
                    finish();
                }
            });
            // Skips building the form while the message is up; the dialog's Ok press finishes the
            // activity.
            return;
        }
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            CTextView label = new CTextView(this);
            label.setText(key);
            CEditText value = new CEditText(this);
            // Values are shown as strings, so a number 5 appears as "5" and is sent back as the
            // string "5".
            value.setText(fields.optString(key));
            // The tag is the only link from a box back to its key in fields.
            value.setTag(key);
            fieldList.addView(label);
            fieldList.addView(value);
        }
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    public void save() {
        try {
            // Every box overwrites its key with its current text, edited or not. An exception
            // stops the copy loop and is printed, and the request is still sent with what was
            // copied.
            for (int i = 0; i < fieldList.getChildCount(); i++) {
                View view = fieldList.getChildAt(i);
                if (view instanceof CEditText)
                    fields.put((String) view.getTag(), ((CEditText) view).getText().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<PropertyInfo> arr = new ArrayList<>();
        arr.add(Master.property("billId", billId, Long.class));
        // The whole object goes as one JSON string in info, with billId declared as Long.
        arr.add(Master.property("info", fields.toString(), String.class));
        arr.add(Master.property("user", AppUtils.encrypt(AppConfig.username), String.class));
        arr.add(Master.property("pass", AppUtils.encrypt(AppConfig.servicePassword), String.class));
        // The reply closes the progress dialog and shows the saved message for "OK" or the reply
        // text itself; the screen stays open either way.
        service.execute2(this, "UpdateCustInfo", arr, new DataCallback() {
            @Override
            public void onDataReady(String data, Object tag) {
                try {
                    AppUtils.progressDialog.dismiss();
                } catch (Exception e) {
                }
                AppUtils.showError(EditCustInfo.this, "", data.equals("OK") ? "اطلاعات شما ثبت گردید" : data);
            }
        });
        AppUtils.showProgress(this);
    }
}
