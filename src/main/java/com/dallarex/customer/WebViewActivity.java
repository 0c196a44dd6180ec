package com.dallarex.customer;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dallarex.customer.base.BaseActivity;

/**
 * Shows the page of the "Link" extra, titled by the "Title" extra. Links on the page open here.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        getSupportActionBar().setTitle(getIntent().getStringExtra("Title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("Link"));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
