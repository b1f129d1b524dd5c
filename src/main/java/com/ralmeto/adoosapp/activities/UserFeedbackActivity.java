/*
 * Feedback form screen with a text input and a send action in the toolbar. The back key and the up
 * arrow both hide the keyboard and bring MainActivity forward instead of using the base class's
 * back handling.
 */
package com.ralmeto.adoosapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ralmeto.adoosapp.R;

import java.util.Locale;

public class UserFeedbackActivity extends TrackedActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feedback);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_user_feedback, menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_send:
                break;
            case android.R.id.home:
                // Goes through the overridden onBackPressed below, so the up arrow behaves like
                // the back key.
                onBackPressed();
                result =  true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private String getHelpUrl() {
        // Example: a device set to Spanish gives the language code "es" as the query value.
        String language =  Locale.getDefault().getLanguage();
        String helpUrl = "http://www.help-portal.example/help?language=" + language;
        return helpUrl;
    }

    @Override
    public void onBackPressed() {
        EditText userFeedbackText = (EditText) findViewById(R.id.user_feedback_input);
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard opened by the feedback input, so it does not stay open over the next
        // screen.
        imm.hideSoftInputFromWindow(userFeedbackText.getWindowToken(), 0);

        // super is never called. CLEAR_TOP closes the activities above MainActivity, including
        // this one, when MainActivity is already in the task.
        Intent mainIntent = new Intent(UserFeedbackActivity.this, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(mainIntent);
    }
}
