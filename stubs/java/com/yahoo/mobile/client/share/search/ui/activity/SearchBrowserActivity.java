package com.yahoo.mobile.client.share.search.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stand-in for the Yahoo Search SDK's browser screen (the SDK is not served by any registry): it
 * loads the URL of its "source_url" extra in a WebView, following links in the same view.
 */
public class SearchBrowserActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra("source_url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
