/*
 * Lists payment history for a bill; both the bill id and the history arrive as intent extras. The
 * "Info" extra is parsed as a JSON list of HistoryEntity. When it cannot be parsed, the raw extra
 * is shown in an error dialog instead, and an empty list shows a fixed message. In both error
 * cases, closing the dialog finishes the activity.
 */
package com.belsator.customer;

import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belsator.customer.objects.CTextView;
import com.belsator.customer.objects.HistoryEntity;

import app.ui.AppConfig;
import app.ui.AppConfig.Province;
import app.ui.adapters.HistoryAdapter;
import app.support.DialogResult;
import app.support.DialogResultListener;

import app.util.AppUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PaymentHistory extends AppCompatActivity{
	public ListView listView;
    public HistoryAdapter historyAdapter;

	public ArrayList<HistoryEntity> historyItems=new ArrayList<>();
	
	/**
	 * The title feature and content view are set before super.onCreate; requestWindowFeature must
	 * come before setContentView.
	 */
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.payment_history);
		super.onCreate(savedInstanceState);

        // Same province-to-logo choice as the news screen, including the server address rewrite
        // for Kerman_Shomal.
        if (AppConfig.selectedProvince.equals(Province.Kerman_Shomal)){
            ImageView image=(ImageView)findViewById(R.id.logo);
            image.setImageResource(R.drawable.logo_semnan);
            AppConfig.serverAddress="203.0.113.10:7072";
            
        }else if (AppConfig.selectedProvince.equals(Province.Bojnord)){
            ImageView image=(ImageView)findViewById(R.id.logo);
            image.setImageResource(R.drawable.logo_bojnord);
        }else if (AppConfig.selectedProvince.equals(Province.Kordestan)){
            ImageView image=(ImageView)findViewById(R.id.logo);
            image.setImageResource(R.drawable.logo_kord);
        }else if (AppConfig.selectedProvince.equals(Province.Kerman_Jonob)){
            ImageView image=(ImageView)findViewById(R.id.logo);
            image.setImageResource(R.drawable.logo_kerj);
        }else if (AppConfig.selectedProvince.equals(Province.Birjand)){
            ImageView image=(ImageView)findViewById(R.id.logo);
            image.setImageResource(R.drawable.logo_birjand);
        }else if (AppConfig.selectedProvince.equals(Province.Ostan_Khorasan)){
            ImageView image=(ImageView)findViewById(R.id.logo);
            image.setImageResource(R.drawable.logo_ostan);
        }else if (AppConfig.selectedProvince.equals(Province.ADF) || AppConfig.selectedProvince.equals(Province.Semnan)){
            ImageView image=(ImageView)findViewById(R.id.logo);
            image.setImageResource(R.drawable.logo_semnan);
        }

		// Becomes null when the extra is absent, replacing the field's empty default.
		billId=getIntent().getStringExtra("billid");
		CTextView billIdText=(CTextView)findViewById(R.id.billid);

        billIdText.setText(billId);
        listView=(ListView)findViewById(R.id.lst);
        String info=getIntent().getStringExtra("Info");
        try {
            Type type = new TypeToken<List<HistoryEntity>>() { }.getType();
            historyItems = new Gson().fromJson(info, type);
            // Gson returns null for a missing extra; throwing here sends that case down the same
            // error path as malformed JSON.
            if (historyItems==null)
                throw new Exception();

            historyAdapter=new HistoryAdapter(this,historyItems);
            listView.setAdapter(historyAdapter);
        }catch (Exception e){
            // The extra is not a history list, so it is shown as a message
            AppUtils.showError(PaymentHistory.this, info, new DialogResultListener() {
                @Override
                public void onResult(DialogResult dialogResult) {
                    PaymentHistory.this.finish();
                }
            });
            // Stops here so the empty check below never runs after a failed parse.
            return;
        }

        // A valid but empty array still has its adapter set, and then the message dialog closes
        // the screen.
        if (historyItems.size()==0){
            AppUtils.showError(PaymentHistory.this,"هیچ سوابق پرداختی یافت نشد",new DialogResultListener() {
                @Override
                public void onResult(DialogResult dialogResult) {
                    PaymentHistory.this.finish();
                }
            });
        }
	}
	
	public String billId="";
}
