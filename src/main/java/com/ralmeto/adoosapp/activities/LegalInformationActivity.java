/*
 * Shows a legal and help screen whose three rows each open BrowserActivity with a "title" and a
 * "url" extra. Two rows use fixed addresses; the help row builds its address from the device's
 * current language. The toolbar's up arrow goes back the same way the back button does.
 */
package com.ralmeto.adoosapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ralmeto.adoosapp.R;

public class LegalInformationActivity extends TrackedActivity {

    /**
     * The help base address ends in "language=" so that getHelpUrl can append a language code
     * straight onto it.
     */
    public final String URL_TERMS = "http://www.marketplace.example/terms";
    public final String URL_PRIVACY = "http://www.marketplace.example/privacy";
    public final String URL_WO_LANGUAGE_HELP = "http://www.marketplace.example/help?language=";

    private Toolbar mainToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initializeListeners and the toolbar lookup, because
        // findViewById searches this content view.
        setContentView(R.layout.activity_legal_information);
        initializeListeners();
        mainToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mainToolbar);
    }

    /**
     * Each listener builds a new intent when it is clicked, so the title string and the help
     * language are read at click time.
     */
    private void initializeListeners() {
        View termsandconditions = findViewById(R.id.help_termsandconditions);
        termsandconditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(LegalInformationActivity.this, BrowserActivity.class);
                browserIntent.putExtra("title", getResources().getString(R.string.MUJE0O));
                browserIntent.putExtra("url", URL_TERMS);
                startActivity(browserIntent);
            }
        });

        View privacypolicy = findViewById(R.id.help_privacypolicy);
        privacypolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(LegalInformationActivity.this, BrowserActivity.class);
                browserIntent.putExtra("title", getResources().getString(R.string.MTIZ2P));
                browserIntent.putExtra("url", URL_PRIVACY);
                startActivity(browserIntent);
            }
        });

        View helpappinfo = findViewById(R.id.help_appinfo);
        helpappinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help address is built per click rather than stored in a field, so it follows
                // the locale in effect when the user taps.
                String url = getHelpUrl();
                Intent browserIntent = new Intent(LegalInformationActivity.this, BrowserActivity.class);
                browserIntent.putExtra("title", getResources().getString(R.string.MLQDMZ));
                browserIntent.putExtra("url", url);
                startActivity(browserIntent);
            }
        });
    }

    private String getHelpUrl() {
        // The locale's language code is appended as-is. For example, a Spanish locale gives "es",
        // and the address ends in "?language=es".
        return URL_WO_LANGUAGE_HELP + getResources().getConfiguration().locale.getLanguage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simple_menu, menu);
        // Turning on the home-as-up arrow here makes android.R.id.home clicks reach
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves exactly like the back button, returning to whatever screen launched
                // this one.
                onBackPressed();
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }
}
