/*
 * Registers a Facebook callback, then starts the login only on first creation; the SDK's answer
 * comes back through onActivityResult to callbackManager. On success it fetches the user's "me"
 * profile asynchronously and passes it to RalmetoLoginManager. The screen closes when a LOG_IN
 * LoggingEvent is delivered, or at once when the profile is null, the login is cancelled, or it
 * fails.
 */
package com.ralmeto.adoosapp.activities;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ralmeto.adoosapp.events.LoggingEvent;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Signs the user in with Facebook (the same permissions and "me" data as the login dialog) and
 * closes. A completed sign-in leaves the login's result code (100, set by the login manager); a
 * cancelled or failed one leaves RESULT_CANCELED.
 */
public class FacebookLoginActivity extends TrackedActivity {
    /**
     * Created before the login starts, so the result arriving in onActivityResult has a callback
     * to reach.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // After a successful login the SDK has set the current access token this request
                // uses.
                GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A null profile means the request failed, so the screen closes without
                        // logging in.
                        if (object != null) {
                            RalmetoLoginManager.INSTANCE.facebookLogInRalmeto(object, FacebookLoginActivity.this);
                        } else {
                            finish();
                        }
                    }
                }).executeAsync();
            }

            @Override
            public void onCancel() {
                // Logging out on cancel leaves no Facebook token current.
                LoginManager.getInstance().logOut();
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                finish();
            }
        });
        // On recreation, for example a rotation, the login is already under way; starting it again
        // would open a second dialog.
        if (savedInstanceState == null) {
            LoginManager.getInstance().logInWithReadPermissions(this, RalmetoLoginActivity.READ_PERMISSIONS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This forwarding is what fires the registered FacebookCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoggingEvent(LoggingEvent event) {
        // Other logging actions are ignored, and the screen stays open.
        if (event.loggingAction == LoggingEvent.LoggingAction.LOG_IN) {
            finish();
        }
    }
}
