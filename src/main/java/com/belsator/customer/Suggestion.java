/*
 * Lets a subscriber send a suggestion of a chosen type, with free text, for the bill passed in the
 * "billid" extra. onCreate fills the type spinner from the suggest_type array and wires the save
 * button. Each tap builds the SOAP arguments, hands them to SoapRequester.execute2 for the
 * SetSuggest method and shows a progress dialog. The callback dismisses that dialog. On a reply of
 * exactly "OK" it also clears the text box and shows a confirmation.
 */
package com.belsator.customer;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.belsator.customer.objects.CEditText;

import app.util.AppUtils;
import app.ui.AppConfig;
import app.support.DataCallback;
import app.support.SoapRequester;

import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;

public class Suggestion extends AppCompatActivity {

    public Spinner typeSpinner;

    public CEditText descriptionInput;

    public Button saveButton;

    /**
     * One requester belongs to the activity and is reused by every tap of Save.
     */
    public SoapRequester webService=new SoapRequester();

    public String billId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        typeSpinner=(Spinner)findViewById(R.id.type);
        descriptionInput=(CEditText)findViewById(R.id.desc);
        saveButton=(Button)findViewById(R.id.save);
        billId=getIntent().getStringExtra("billid");


        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.suggest_type, R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(adapter);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This is the zero-based position in suggest_type, sent as the type code. The
                // third entry is sent as 2, so reordering that array changes the codes the server
                // receives.
                int index=typeSpinner.getSelectedItemPosition();


                ArrayList<PropertyInfo> params = new ArrayList<PropertyInfo>();

                PropertyInfo billIdParam = new PropertyInfo();
                billIdParam.name = "billId";
                billIdParam.setValue(billId);
                // The value is the String extra, while the type the SOAP serializer is given for
                // this argument is Long.
                billIdParam.type = Long.class;
                params.add(billIdParam);

                PropertyInfo userParam = new PropertyInfo();
                userParam.name = "user";
                // Both credentials come from AppConfig and pass through AppUtils.encrypt before
                // they are sent. The description and type are sent as entered.
                userParam.setValue(AppUtils.encrypt(AppConfig.username));
                userParam.type = String.class;
                params.add(userParam);

                PropertyInfo passParam = new PropertyInfo();
                passParam.name = "pass";
                passParam.setValue(AppUtils.encrypt(AppConfig.servicePassword));
                passParam.type = String.class;
                params.add(passParam);

                PropertyInfo msgParam = new PropertyInfo();
                msgParam.name = "msg";
                msgParam.setValue(descriptionInput.getText().toString());
                msgParam.type = String.class;
                params.add(msgParam);

                PropertyInfo typeParam = new PropertyInfo();
                typeParam.name = "type";
                typeParam.setValue(index);
                typeParam.type = Integer.class;
                params.add(typeParam);

                webService.execute2(Suggestion.this, "SetSuggest", params, new DataCallback() {
                    @Override
                    public void onDataReady(String result, Object param) {
                        // Any exception from dismissing the shared progress dialog is ignored, so
                        // the result check below still runs.
                        try {
                            AppUtils.progressDialog.dismiss();
                        } catch (Exception ex) {
                        }
                        // Only the exact string "OK" counts as success. Any other reply leaves the
                        // text in place and shows nothing.
                        if(result.equals("OK")){
                            descriptionInput.setText("");
                            AppUtils.showError(Suggestion.this, "", "پیام شما ثبت گردید");
                        }
                    }
                });
                // The dialog stays up until the callback above dismisses it.
                AppUtils.showProgress(Suggestion.this);

            }
        });
    }
}
