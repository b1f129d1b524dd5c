/*
 * Shows LoginDialog as a dialog, passing a show-as-dialog flag, the from-publisher flag and a
 * message. The message is the caller's if given, otherwise a default string. A GoogleLoginHelper
 * is also created here and exposed through getGoogleHelper. The activity closes on back, on any
 * resume while a user is logged in, and when the Google login request returns OK. Every result is
 * still forwarded to the helper.
 */
package com.ralmeto.adoosapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.fragments.LoginDialog;
import com.ralmeto.adoosapp.helpers.GoogleLoginHelper;
import com.ralmeto.adoosapp.interfaces.ContactListPageRequester;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;

import java.util.Arrays;
import java.util.List;

public class RalmetoLoginActivity extends TrackedActivity implements ContactListPageRequester {

    public static final String REFERRER = "referrer";
    public static final String REFERRER_POST = "post";
    public static final String REFERRER_MESSAGE = "message";

    /**
     * Arrays.asList gives a fixed-size list, so callers cannot add or remove permissions.
     */
    public static final List<String> READ_PERMISSIONS
            = Arrays.asList("public_profile", "email", "user_birthday", "user_friends");

    public static final String EXTRA_SHOW_AS_DIALOG = "showAsDialog";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_FROM_PUBLISHER = "fromPublisher";

    private GoogleLoginHelper googleHelper;
    /**
     * Request code checked in onActivityResult to detect a finished Google login.
     */
    private final static int GOOGLE_LOGIN = 20;

    /**
     * Created with the activity; the tag check in onCreate keeps a restored dialog from being
     * shown twice.
     */
    private LoginDialog dialog = new LoginDialog();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle dialogArgs = new Bundle();
        dialogArgs.putBoolean(EXTRA_SHOW_AS_DIALOG, true);
        dialogArgs.putBoolean(EXTRA_FROM_PUBLISHER, getIntent().getBooleanExtra
                (EXTRA_FROM_PUBLISHER, false));
        // A message from the caller takes priority over the default resource string.
        if (getIntent().hasExtra(EXTRA_MESSAGE)){
            dialogArgs.putString(EXTRA_MESSAGE, getIntent().getStringExtra(EXTRA_MESSAGE));
        }else{
            dialogArgs.putString(EXTRA_MESSAGE, getString(R.string.M3R1KF));
        }
        googleHelper = new GoogleLoginHelper(this);
        if (getIntent().getBooleanExtra(EXTRA_FROM_PUBLISHER, false)) {
            googleHelper.setIsLoginFromPublisher(true);
        }
        dialog.setArguments(dialogArgs);
        // show throws IllegalStateException if state was already saved; it is logged and the
        // activity stays open without the dialog.
        try {
            if (getSupportFragmentManager().findFragmentByTag("LoginDialog") == null) {
                dialog.show(getSupportFragmentManager(), "LoginDialog");
            }
        }catch (IllegalStateException e) {
            e.printStackTrace();
            Log.e(this.getClass().getSimpleName(),
                    "Error al intentar mostrar el fragmento. No se muestra el dialog para subir una foto.");
        }

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public GoogleLoginHelper getGoogleHelper() {
        return googleHelper;
    }

    @Override
    public void onContactsReady() {
        RalmetoLoginManager.INSTANCE.autofollowRequest(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the transition animation when this screen is left.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Checked on every resume, so returning here after a successful login closes the screen at
        // once.
        if (RalmetoLoginManager.INSTANCE.isUserLogged()) {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // finish does not end this method, so the helper below still receives this result.
        if (requestCode == GOOGLE_LOGIN && resultCode == RESULT_OK) {
            finish();
        }
        googleHelper.onActivityResult(requestCode, resultCode, data);
    }
}
