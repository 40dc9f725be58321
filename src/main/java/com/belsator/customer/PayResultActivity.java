/*
 * Shows a payment result taken from the query of the intent's data URI: reference id, title, date
 * and price, one per line in a single text view.
 */
package com.belsator.customer;

import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URLDecoder;

public class PayResultActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);

        TextView text=(TextView)findViewById(R.id.state);
        try {
            Uri data = getIntent().getData();
            // getQueryParameters already decodes the value, and the extra URLDecoder pass also
            // turns any plus sign into a space. A missing parameter or a null URI throws into the
            // catch, and the view keeps its layout text.
            String resFId=URLDecoder.decode(data.getQueryParameters("refrence-id").get(0), "UTF-8");
            String title=URLDecoder.decode(data.getQueryParameters("title").get(0), "UTF-8");
            // Every space in the date becomes the letter T.
            String date=URLDecoder.decode(data.getQueryParameters("date").get(0), "UTF-8").replace(" ", "T");
            String price=URLDecoder.decode(data.getQueryParameters("price").get(0), "UTF-8");
            text.setText(title + "\n" + resFId + "\n" + date + "\n" + price);
        }catch (Exception w){
            w.printStackTrace();
        }
    }

}
