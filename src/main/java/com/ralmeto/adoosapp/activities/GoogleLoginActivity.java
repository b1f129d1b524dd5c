package com.ralmeto.adoosapp.activities;

import android.content.Intent;
import android.os.Bundle;

import com.ralmeto.adoosapp.events.LoggingEvent;
import com.ralmeto.adoosapp.helpers.GoogleLoginHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Signs the user in with Google and closes. A completed sign-in leaves the login's result code
 * (100, set by the login manager); a cancelled one leaves RESULT_CANCELED.
 */
public class GoogleLoginActivity extends TrackedActivity {
    private GoogleLoginHelper googleHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        googleHelper = new GoogleLoginHelper(this);
        if (savedInstanceState == null) {
            googleHelper.startLoginProcess();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        googleHelper.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoggingEvent(LoggingEvent event) {
        if (event.loggingAction == LoggingEvent.LoggingAction.LOG_IN) {
            finish();
        }
    }
}
