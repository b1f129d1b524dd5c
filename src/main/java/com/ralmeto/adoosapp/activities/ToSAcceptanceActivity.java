/*
 * Shows the terms of service and the privacy policy, each loaded into its own WebView and covered
 * by a placeholder view that is hidden once that page finishes loading. The section headers are
 * underlined, and the action bar shows neither a title nor an up arrow.
 */
package com.ralmeto.adoosapp.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;

public class ToSAcceptanceActivity extends TrackedActivity {
    /**
     * Fixed addresses of the two documents, which setExpandableViews loads directly into the
     * WebViews.
     */
    final String TOS_URL = "https://help.example/hc/en-gb/articles/211799245-Terms"
            + "-of-Service?back=http://www.shop.example/";
    final String PRIVACY_POLICY_URL = "https://help.example/hc/en-gb/articles/210782189"
            + "-Privacy-Policy?back=http://www.shop.example/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tos_acceptance);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setExpandableViews();
    }

    private void setExpandableViews() {
        final WebView tosWebView = (WebView) findViewById(R.id.tos_webview);
        final View tosWebViewPlaceholder = findViewById(R.id.tos_webview_placeholder);
        final WebView ppWebView = (WebView) findViewById(R.id.pp_webview);
        final View ppWebViewPlaceholder = findViewById(R.id.pp_webview_placeholder);

        // load the content, hiding each placeholder once its page has finished
        tosWebView.loadUrl(TOS_URL);
        // Each client hides only its own placeholder, so the two pages appear independently, and a
        // placeholder stays visible until its page reports that it has finished.
        tosWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                tosWebViewPlaceholder.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });

        ppWebView.loadUrl(PRIVACY_POLICY_URL);
        ppWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                ppWebViewPlaceholder.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });


        // underline texts
        TextView tosHeaderTextView = (TextView) findViewById(R.id.header_tos_textview);
        SpannableString content = new SpannableString("*Terms of Service*");
        // The span covers the whole text, for example 0 to 18 for "*Terms of Service*", and no
        // span flags are set.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tosHeaderTextView.setText(content);

        TextView ppHeaderTextView = (TextView) findViewById(R.id.header_pp_textview);
        SpannableString content2 = new SpannableString("*Privacy Policy*");
        content2.setSpan(new UnderlineSpan(), 0, content2.length(), 0);
        ppHeaderTextView.setText(content2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, and the title and up arrow are turned off. Returning true still
        // lets the empty options menu be displayed.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        return true;
    }
}
