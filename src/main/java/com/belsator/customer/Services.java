/*
 * Opens a province-specific electronic services site inside a WebView, under a province logo and a
 * fixed title. Only Birjand, Kerman_Jonob and Kordestan have an address; for other provinces no
 * page is requested. The WebView stays hidden behind a progress bar until a page finishes, links
 * open in the same view, and Back walks the page history before leaving.
 */
package com.belsator.customer;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.belsator.customer.objects.CTextView;

import app.ui.AppConfig;
import app.ui.AppConfig.Province;

public class Services extends AppCompatActivity {
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.web);

        // Unlike the other screens, Kerman_Shomal here only sets the logo and leaves the server
        // address as it is.
        if (AppConfig.selectedProvince.equals(Province.Kerman_Shomal)){
            ImageView image=(ImageView)findViewById(R.id.logo);
            image.setImageResource(R.drawable.logo_semnan);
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

        ((CTextView)findViewById(R.id.title)).setText("خدمات");

        String id=getIntent().getStringExtra("BillId");
        String pid=getIntent().getStringExtra("PaymentId");

        webView=(WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);

        if (AppConfig.selectedProvince.equals(Province.Birjand)){
            webView.loadUrl("http://203.0.113.20:4546/");
        }else if (AppConfig.selectedProvince.equals(Province.Kerman_Jonob)){
            webView.loadUrl("https://www.portal-south.example/index.aspx?tempname=eservices&lang=1&sub=0");
        }else if (AppConfig.selectedProvince.equals(Province.Kordestan)){
            webView.loadUrl("http://app.portal-west.example/electronic_service/ui/service/index");
        }

        // Hidden after loadUrl but before the client is set; the progress bar shows until
        // onPageFinished.
        webView.setVisibility(View.GONE);
        findViewById(R.id.prg).setVisibility(View.VISIBLE);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps navigation inside the WebView rather than handing links to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Uses the field, which refers to the same view passed in.
                webView.setVisibility(View.VISIBLE);
                findViewById(R.id.prg).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Finishes the screen; its View parameter fits a click handler named in a layout.
     */
    public void onBack(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Steps back through the page history when there is any, so Back closes the activity only
        // from the first page.
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }
}
