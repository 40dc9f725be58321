/*
 * Shows whatever page the "url" extra names, under the "title" extra, with the same province-logo
 * header as the other screens. The WebView is hidden behind the prg progress view until
 * onPageFinished, then revealed. JavaScript and DOM storage are on, while file and content URL
 * access are off. The class name shadows android.webkit.WebView, so the platform class is written
 * in full.
 */
package com.belsator.customer;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.belsator.customer.objects.CTextView;

import app.ui.AppConfig;

public class WebView extends AppCompatActivity {

    public android.webkit.WebView webView;

    /**
     * This has the public void (View) shape an android:onClick layout attribute calls, and it only
     * closes the screen.
     */
    public void onBack(View v){
        finish();
    }

    public String url="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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

        ((CTextView)findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));

        url=getIntent().getStringExtra("url");

        webView = (android.webkit.WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);


        webView.getSettings().setAllowContentAccess(false);
        webView.getSettings().setAllowFileAccess(false);

        // This lets loaded pages use localStorage and sessionStorage.
        webView.getSettings().setDomStorageEnabled(true);
        webView.setVisibility(View.GONE);
        findViewById(R.id.prg).setVisibility(View.VISIBLE);

        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                // WebView.this names this activity, since the simple name WebView refers to the
                // activity and not to the platform class. The url parameter here shadows the
                // field.
                WebView.this.webView.setVisibility(View.VISIBLE);
                findViewById(R.id.prg).setVisibility(View.GONE);
            }
        });
    }
}
