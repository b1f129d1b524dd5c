/*
 * Loads the "url" extra in a WebView with JavaScript enabled. A chrome client drives a progress
 * bar while pages load. The toolbar's up arrow closes the screen at once, unlike back.
 */
package com.ralmeto.adoosapp.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ralmeto.adoosapp.R;

/**
 * An in-app browser: shows the page of the "url" extra under the "title" extra. Links open in the
 * same view; back goes back in the page history first.
 */
public class BrowserActivity extends TrackedActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getStringExtra("title"));

        final ProgressBar progress = (ProgressBar) findViewById(R.id.browser_progress);
        webView = (WebView) findViewById(R.id.browser_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting any WebViewClient keeps navigation inside this view; without one, WebView hands
        // links to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress.setProgress(newProgress);
                // Progress runs 0 to 100, and the bar is visible only below 100: at 40 it shows,
                // at 100 it hides.
                progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes outright, skipping the page history that onBackPressed walks.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
