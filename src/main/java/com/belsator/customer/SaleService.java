/*
 * Hosts a web sales portal in a WebView, starting from a fixed address, with JavaScript on and
 * file and content access off. Cache, form data, history and SSL choices are cleared first. A
 * progress bar stands in for the page while a followed link loads.
 */
package com.belsator.customer;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class SaleService extends AppCompatActivity {
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.service);

        webView=(WebView)findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setAllowContentAccess(false);
        webView.getSettings().setAllowFileAccess(false);

        webView.getSettings().setAppCacheEnabled(false);
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearMatches();
        webView.clearHistory();
        webView.clearSslPreferences();

        webView.loadUrl("http://sales-portal.example/");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is kept in this WebView; the view hides behind the progress bar until
                // onPageFinished shows it again.
                view.loadUrl(url);
                findViewById(R.id.prg).setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                findViewById(R.id.prg).setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
                super.onPageFinished(view, url);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back leaves the activity directly instead of stepping through the page history.
        super.onBackPressed();
    }
}
