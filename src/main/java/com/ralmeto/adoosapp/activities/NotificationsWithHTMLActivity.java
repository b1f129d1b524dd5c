/*
 * Shows a server-provided HTML page whose id comes from the PAGE_ID intent extra. When an id is
 * present, a progress dialog is shown and a GET request fetches JSON with optional title and body
 * fields. The response handler stores those fields and calls loadPage, which sets the screen title
 * and renders the body in a WebView. Every link the page tries to open is passed to the system
 * with an ACTION_VIEW intent instead. With no id, or when the request fails, the screen stays
 * empty.
 */
package com.ralmeto.adoosapp.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsWithHTMLActivity extends TrackedActivity {

    /**
     * This is the intent extra key that callers must set to the page id.
     */
    public static final String PAGE_ID = "page_id";

    /**
     * If this is null because the extra is missing, no request is made at all.
     */
    private String pageId;
    private String title;
    private String body;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications_pages_html);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        pageId = getIntent().getStringExtra(PAGE_ID);
        getPage();
    }

    private void getPage() {
        if (pageId != null) {
            final ProgressDialog mConnectionProgressDialog = new ProgressDialog(this, R.style.Theme_MyDialog);
            mConnectionProgressDialog.setMessage("");
            mConnectionProgressDialog.setCanceledOnTouchOutside(false);
            mConnectionProgressDialog.show();
            RequestBuilder pageRequest = new RequestBuilder(Request.Method.GET, RalmetoUrls.INSTANCE.getNotificationsPagesUrl(pageId),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // A missing key leaves its field null. A JSONException is printed and
                            // swallowed, so loadPage and the dialog cleanup still run.
                            try {
                                if (response.has("title")) {
                                    title = response.getString("title");
                                }
                                if (response.has("body")) {
                                    body = response.getString("body");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // If neither field was set, loadPage changes nothing, and the user
                            // sees an empty page under the default title.
                            loadPage();
                            try {
                                // Any exception from cancelling the dialog is printed and ignored,
                                // so the handler finishes normally.
                                mConnectionProgressDialog.cancel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // On a failed request only the dialog is removed. No message is shown, and
                        // the page stays blank.
                        mConnectionProgressDialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            pageRequest.enqueue();
        }
    }

    private void loadPage() {
        if (title != null) {
            setTitle(title);
        }
        if (body != null) {
            WebView webView = (WebView) findViewById(R.id.notifications_pages_webview);
            // This sets utf-8 as the WebView's default text encoding, and the same encoding is
            // passed when the body is loaded below.
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            Log.d("", body);
            // The body is passed as plain HTML with utf-8 declared as its encoding, so non-ASCII text
            // displays correctly.
            webView.loadDataWithBaseURL(null, body, "text/html", "utf-8", null);
            // Because this returns true for every URL, the WebView never navigates away from the
            // loaded body. Each link opens in whatever app handles ACTION_VIEW for it.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
            });
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.simple_menu, menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow in the action bar behaves the same as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
