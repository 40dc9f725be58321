/*
 * Opens one of two bank bill-payment pages in a WebView and fills the page's form with the ids
 * from the "BillId" and "PaymentId" extras. The "Choose" extra selects the page: 0, or no extra,
 * loads the first gateway, and 1 loads the second. The WebView stays hidden behind the prg
 * progress view until onPageFinished. That callback runs a javascript: URL that writes both ids
 * into the page's inputs by element id, then reveals the page. The header shows a logo picked from
 * AppConfig.selectedProvince and a fixed title.
 */
package com.belsator.customer;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.belsator.customer.objects.CTextView;

import org.json.JSONObject;

import app.ui.AppConfig;

// Bill payment page of the chosen bank gateway, with the bill and payment ids filled in
public class Web extends AppCompatActivity {

    public android.webkit.WebView webView;

    public String billId="";
    public String paymentId="";

    /**
     * This method has the public void (View) shape that an android:onClick layout attribute calls,
     * and it only closes the screen.
     */
    public void onBack(View v){
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This call must run before setContentView, because requesting a feature after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.web);

        if(AppConfig.selectedProvince.equals(AppConfig.Province.Kerman_Shomal)){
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

        ((CTextView)findViewById(R.id.title)).setText("پرداخت آخرین قبض");

        // These keys are capitalised, unlike the "billid" key read by the other screens.
        billId=getIntent().getStringExtra("BillId");
        paymentId=getIntent().getStringExtra("PaymentId");

        webView = (android.webkit.WebView) findViewById(R.id.webview);
        // JavaScript must be on, or the javascript: URL injected after loading would not run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);


        // The page is revealed only by onPageFinished in the client set below.
        webView.setVisibility(View.GONE);
        findViewById(R.id.prg).setVisibility(View.VISIBLE);

        // Any value other than 0 or 1 loads nothing and leaves the progress view showing.
        switch (getIntent().getIntExtra("Choose",0)) {

            case 0:
                webView.loadUrl("https://sadad.shaparak.ir/billpayment");
                // The client is set right after loadUrl. Its onPageFinished runs for each page
                // that finishes in this view, so the fields are written again after any later
                // navigation.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(android.webkit.WebView view, String url) {
                        // JSONObject.quote turns each id into a quoted, escaped JavaScript string
                        // literal. For example, 12345 becomes "12345", and a quote inside an id
                        // cannot end the literal.
                        view.loadUrl("javascript:(function() {" +
                                "document.getElementById('PayId').value = "+JSONObject.quote(paymentId)+";" +
                                "document.getElementById('BillId').value = "+JSONObject.quote(billId)+";" +
                                "})()");
                        webView.setVisibility(View.VISIBLE);
                    findViewById(R.id.prg).setVisibility(View.GONE);
                    }
                });
                break;
            case 1:
                // This gateway names its fields billPaymentId and billNumber instead of PayId and
                // BillId.
                webView.loadUrl("https://pg.tejaratbank.ir/paymentGateway/m/billPayment");
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(android.webkit.WebView view, String url) {
                        view.loadUrl("javascript:(function() {" +
                                "document.getElementById('billPaymentId').value = "+JSONObject.quote(paymentId)+";" +
                                "document.getElementById('billNumber').value = "+JSONObject.quote(billId)+";" +
                                "})()");
                        webView.setVisibility(View.VISIBLE);
                        findViewById(R.id.prg).setVisibility(View.GONE);
                    }
                });
                break;
        }
    }
}
