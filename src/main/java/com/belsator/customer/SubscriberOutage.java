/*
 * Shows a subscriber's outage list that the launching screen passes in as JSON. onCreate brands
 * the header with a logo chosen from AppConfig.selectedProvince, shows the "billid" extra, then
 * parses the "Info" extra with Gson into a SubscriberOutageListEntity. A successful, non-empty
 * list is bound to the ListView through OutageAdapter. A failed or empty result shows the server's
 * ResultMessage instead. If parsing or reading the entity throws, the raw Info text is shown in an
 * error dialog, and the screen closes when that dialog returns a result.
 */
package com.belsator.customer;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belsator.customer.objects.CTextView;
import com.belsator.customer.objects.SubscriberOutageListEntity;

import app.util.AppUtils;
import app.ui.AppConfig;
import app.ui.adapters.OutageAdapter;
import app.support.DialogResult;
import app.support.DialogResultListener;

public class SubscriberOutage extends AppCompatActivity {

    public CTextView messageView;

    public ListView outageListView;

    public SubscriberOutageListEntity outageEntity;

    public OutageAdapter adapter;

    public String billId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before setContentView adds content, so this call
        // must stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.subscriberoutage);
        super.onCreate(savedInstanceState);

        messageView= (CTextView)findViewById(R.id.msg);

        // Each province picks its header logo. Kerman_Shomal, ADF and Semnan share logo_semnan,
        // and a province not listed here keeps whatever logo the layout declares.
        if(AppConfig.selectedProvince.equals(AppConfig.Province.Kerman_Shomal)){
            // Only this province also overwrites the shared AppConfig.serverAddress, which
            // outlives this screen.
            AppConfig.serverAddress="203.0.113.10:7072";
            ((ImageView)findViewById(R.id.logo)).setImageResource(R.drawable.logo_semnan);
        }else if(AppConfig.selectedProvince.equals(AppConfig.Province.Bojnord)){
            ((ImageView)findViewById(R.id.logo)).setImageResource(R.drawable.logo_bojnord);
        }else if(AppConfig.selectedProvince.equals(AppConfig.Province.Kordestan)){
            ((ImageView)findViewById(R.id.logo)).setImageResource(R.drawable.logo_kord);
        }else if(AppConfig.selectedProvince.equals(AppConfig.Province.Kerman_Jonob)){
            ((ImageView)findViewById(R.id.logo)).setImageResource(R.drawable.logo_kerj);
        }else if(AppConfig.selectedProvince.equals(AppConfig.Province.Birjand)){
            ((ImageView)findViewById(R.id.logo)).setImageResource(R.drawable.logo_birjand);
        }else if(AppConfig.selectedProvince.equals(AppConfig.Province.Ostan_Khorasan)){
            ((ImageView)findViewById(R.id.logo)).setImageResource(R.drawable.logo_ostan);
        }else if(AppConfig.selectedProvince.equals(AppConfig.Province.ADF)||AppConfig.selectedProvince.equals(AppConfig.Province.Semnan)){
            ((ImageView)findViewById(R.id.logo)).setImageResource(R.drawable.logo_semnan);
        }

        // The extra key is lowercase "billid"; a missing extra leaves billId null and the header
        // text empty.
        billId = getIntent().getStringExtra("billid");
        ((CTextView)findViewById(R.id.billid)).setText(billId);

        outageListView=(ListView)findViewById(R.id.lst);

        String info=getIntent().getStringExtra("Info");
        try {
            // The anonymous TypeToken subclass captures the entity type for Gson. Anything thrown
            // from here to the adapter line, such as malformed JSON or a null entity, is handled
            // by the catch below.
            outageEntity = new Gson().fromJson(info, new TypeToken<SubscriberOutageListEntity>() {
            }.getType());

            // Each of a false IsSuccess, a null list or an empty list shows ResultMessage in place
            // of the list. For example, IsSuccess true with zero outages still takes this branch.
            if(!outageEntity.IsSuccess||outageEntity.OutageList==null||outageEntity.OutageList.size()==0){
                messageView.setText(outageEntity.ResultMessage);
                messageView.setVisibility(View.VISIBLE);
                outageListView.setVisibility(View.GONE);
            }
            // The adapter is attached whatever the branch above did; when that branch ran, the
            // list view is already gone, so nothing from it is seen.
            adapter = new OutageAdapter(this, outageEntity.OutageList);
            outageListView.setAdapter(adapter);

        } catch (Exception ex) {
            // Info is not a valid outage list: show it as a message and close on dismiss
            AppUtils.showError(SubscriberOutage.this, info, new DialogResultListener() {
                @Override
                public void onResult(DialogResult result) {
                    finish();
                }
            });
            // finish runs only when the dialog reports a result, so the activity stays open behind
            // the dialog until then.
            return;
        }

    }



}
