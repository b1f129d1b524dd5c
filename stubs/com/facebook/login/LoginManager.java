// Stand-in for the Facebook SDK (com.facebook.login.LoginManager): a login opens the stand-in
// Facebook screen (com.facebook.FacebookActivity), which confirms at once; its result, forwarded to
// the CallbackManager, signs in the stand-in account with every permission asked for, under a
// stand-in token that the backend stand-in accepts.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {

    /** The stand-in Facebook account. */
    public static final String STANDIN_USER_ID = "100000000000001";
    private static final String EXTRA_PERMISSIONS = "com.facebook.login.permissions";
    private static final int REQUEST_CODE = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
    private static final long SIXTY_DAYS_MS = 60L * 24 * 60 * 60 * 1000;

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    /** The fields that the Graph "me" request answers for the stand-in account. */
    public static JSONObject standInAccount(String userId) throws JSONException {
        return new JSONObject()
                .put("id", userId)
                .put("name", "Stand-in User")
                .put("first_name", "Stand-in")
                .put("last_name", "User")
                .put("gender", "male")
                .put("email", "standin.facebook@example.com");
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return LoginManager.this.onActivityResult(resultCode, data, callback);
            }
        });
    }

    /**
     * Read and publish logins build the same intent, and neither checks what kind of permission it
     * is given; the SDK throws a FacebookException for a publish permission in a read login, and
     * for the reverse.
     */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        fragment.startActivityForResult(loginIntent(fragment.getActivity(), permissions), REQUEST_CODE);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(loginIntent(activity, permissions), REQUEST_CODE);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(loginIntent(activity, permissions), REQUEST_CODE);
    }

    /**
     * Clears only the access token, whereas the SDK's logOut also sets the current Profile to
     * null.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private static Intent loginIntent(Context context, Collection<String> permissions) {
        return new Intent(context, FacebookActivity.class)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
    }

    private boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode != Activity.RESULT_OK || data == null || !data.hasExtra(EXTRA_PERMISSIONS)) {
            if (callback != null) callback.onCancel();
            return true;
        }
        Set<String> asked = new HashSet<>(data.getStringArrayListExtra(EXTRA_PERMISSIONS));
        Set<String> granted = new HashSet<>(asked);
        AccessToken previous = AccessToken.getCurrentAccessToken();
        if (previous != null && !previous.isExpired()) granted.addAll(previous.getPermissions());
        AccessToken token = new AccessToken("standin-fb-token-" + Long.toHexString(System.nanoTime()),
                STANDIN_USER_ID, granted, Collections.<String>emptySet(),
                new Date(System.currentTimeMillis() + SIXTY_DAYS_MS));
        AccessToken.setCurrentAccessToken(token);
        if (callback != null) callback.onSuccess(new LoginResult(token, asked, Collections.<String>emptySet()));
        return true;
    }
}
