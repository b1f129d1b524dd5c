package com.ralmeto.adoosapp.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.ralmeto.adoosapp.helpers.GoogleLoginHelper;

import java.io.IOException;

/**
 * Gets the Google OAuth token of the signed-in account off the main thread, then hands it to the
 * login helper; when the user must first grant access, the helper gets the recoverable exception.
 */
public class GetGoogleTokenTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "GetGoogleTokenTask";

    private final Context context;
    private final GoogleLoginHelper helper;
    private final String email;
    private final String scopes;
    private UserRecoverableAuthException recoverableException;

    public GetGoogleTokenTask(Context context, GoogleLoginHelper helper, String email, String scopes) {
        this.context = context;
        this.helper = helper;
        this.email = email;
        this.scopes = scopes;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            return GoogleAuthUtil.getToken(context, email, scopes);
        } catch (UserRecoverableAuthException e) {
            recoverableException = e;
        } catch (GoogleAuthException | IOException e) {
            Log.e(TAG, "No Google token", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String token) {
        if (token != null) {
            helper.setGoogleToken(token, email);
        } else if (recoverableException != null) {
            helper.handleException(recoverableException);
        }
    }
}
