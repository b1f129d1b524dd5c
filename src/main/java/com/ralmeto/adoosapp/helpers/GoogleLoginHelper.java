/*
 * Runs Google sign-in and Smart Lock credential storage for either an Activity or a Fragment host,
 * using one GoogleApiClient that the constructor builds and starts connecting. A sign-in ends in
 * handleSignInResult. It can start on screen through startLoginProcess, or silently from a stored
 * credential that getCredentials finds. handleSignInResult saves the account as a credential and
 * runs GetGoogleTokenTask with this helper, the email and the OAuth2 scopes. setGoogleToken stores
 * the token, hands it to RalmetoLoginManager and disconnects, while handleException opens the
 * recovery screen. The host must forward its onActivityResult here, since the sign-in, save, pick
 * and authorization screens all report back through it.
 */
package com.ralmeto.adoosapp.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.events.SmartLockPassedEvent;
import com.ralmeto.adoosapp.tasks.GetGoogleTokenTask;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.auth.api.credentials.IdentityProviders;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Set as the connection listener of the client built in setupGoogleLogin, so its onConnected can
 * run a pending one-shot callback.
 */
public class GoogleLoginHelper implements GoogleApiClient.ConnectionCallbacks {


    public static final String PREF_GOOGLE_ID = "googleID";
    public static final String PREF_GOOGLE_TOKEN = "googleToken";
    private static final String TAG = "GoogleLoginHelper";
    private static final String PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
    private static final String PLUS_ME = "https://www.googleapis.com/auth/plus.me";
    private static final String USER_EMAIL = "https://www.googleapis.com/auth/userinfo.email";
    private static final String USER_PROFILE = "https://www.googleapis.com/auth/userinfo.profile";
    /**
     * onActivityResult dispatches only on these request codes, so they must stay distinct from
     * each other and from any other codes the host uses.
     */
    private static final int RC_SIGN_IN = 7654;
    private static final int RC_SAVE = 2344;
    private static final int RC_READ = 33221;
    private static final int REQUEST_AUTHORIZATION = 2000;
    // OAuth2 scope string requested for the additional access token
    private static final String mScopes =
            "oauth2:" +
                    PLUS_LOGIN+" "+
                    PLUS_ME+" "+
                    USER_EMAIL+" "+
                    USER_PROFILE;

    /**
     * Replaced by onCredentialRetrieved, so every method works on whichever client is current at
     * call time.
     */
    private GoogleApiClient mGoogleApiClient;
    private Context mContext;
    private Activity mActivity;
    private Fragment mFragment;
    /**
     * Kept from the last successful sign-in so the REQUEST_AUTHORIZATION branch can retry the
     * token fetch for the same account.
     */
    private String mEmailAuthorization;
    /**
     * When true, sign-in outcomes are also reported to TrackersManager.
     */
    private boolean isLoginFromPublisher = false;
    /**
     * One-shot callback that onConnected or onConnectionSuspended runs once and then clears;
     * logOut and setConnectionCallbacks both overwrite it.
     */
    private GoogleApiClient.ConnectionCallbacks connectionCallbacks;

    /**
     * With an Activity host, mFragment stays null; getHostActivity and handleException pick the
     * host by which of the two is set.
     */
    public GoogleLoginHelper(Activity activity){
        this.mActivity = activity;
        mContext = activity;

        setupGoogleLogin();
    }

    /**
     * With a Fragment host, mActivity stays null, and the context is taken now, so the fragment
     * should already be attached.
     */
    public GoogleLoginHelper(Fragment fragment){
        this.mFragment = fragment;
        mContext = fragment.getContext();

        setupGoogleLogin();
    }

    private void setupGoogleLogin() {

        GoogleSignInOptions gso = getGoogleSignInOptions();

        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addApi(Auth.CREDENTIALS_API)
                .build();

        // connect() is asynchronous; onConnected fires later and runs any pending
        // connectionCallbacks.
        mGoogleApiClient.connect();
    }

    /**
     * Launches the sign-in screen only when built with an Activity; with a Fragment host it
     * returns without starting anything, and the result arrives under RC_SIGN_IN.
     */
    public void startLoginProcess() {

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        try{
            if(mActivity!=null){
                mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        }
        catch (ActivityNotFoundException e){
            Toast.makeText(mContext, R.string.MQG7F1, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Returns RESULT_OK when a request was handled with success, the raw resultCode when a
     * credential pick fails, and RESULT_CANCELED otherwise; for example, RC_SAVE with a canceled
     * result logs and falls through to RESULT_CANCELED.
     */
    public int onActivityResult(int requestCode, int resultCode, Intent data) {


        Log.d(getClass().getName(), "onActRes");
        if (requestCode == RC_SIGN_IN) {
            // [START get_signin_result]
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // [END get_signin_result]
            handleSignInResult(result);

            // Returned for any RC_SIGN_IN result, whatever resultCode is; success is judged from
            // the intent inside handleSignInResult.
            return Activity.RESULT_OK;
        }
        else if (requestCode == RC_SAVE) {

            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "SAVE: OK");
                Toast.makeText(mContext, "Credentials saved", Toast.LENGTH_SHORT).show();
                return Activity.RESULT_OK;
            } else {
                Log.e(TAG, "SAVE: Canceled by user");
            }
        }
        else if (requestCode == RC_READ) {

            if (resultCode == Activity.RESULT_OK) {

                // Credential Retrieved
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);

                // A credential picked by the user follows the same path as one returned directly
                // by getCredentials.
                onCredentialRetrieved(credential);

                return Activity.RESULT_OK;
            } else {
                Log.e(TAG, "Credential Read: NOT OK");
                return resultCode;
            }
        }
        else if (requestCode == REQUEST_AUTHORIZATION) {
            Log.d(getClass().getName(), "onActREQUEST_AUTHORIZATION");
            // The user has granted the scopes, so the token fetch is repeated with the email saved
            // at sign-in.
            if(resultCode == Activity.RESULT_OK)
            {
                GetGoogleTokenTask t =
                        new GetGoogleTokenTask(
                                mContext,
                                this,
                                mEmailAuthorization,
                                mScopes);

                t.execute();
                return Activity.RESULT_OK;
            }
        }
        return Activity.RESULT_CANCELED;
    }

    /**
     * On success with an account, it saves the credential and starts the token task; on failure it
     * only logs and, if enabled, tracks the status code.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());

        if (result.isSuccess()) {

            if(isLoginFromPublisher) {
                Map<String, String> params = new HashMap<>();

                params.put("result", "success");
                TrackersManager.INSTANCE.trackEvent("postFunnel6cRegisterResult", params);
            }
            // Signed in successfully, show authenticated UI.
            GoogleSignInAccount acct = result.getSignInAccount();

            if(acct != null) {
                Log.d(TAG," email: "+acct.getEmail());
                // obtenemos el token adicional para insertar en el header de las llamadas
                mEmailAuthorization = acct.getEmail();
                // The save runs asynchronously and does not block the token task started just
                // after it.
                saveCredentials(acct);
                GetGoogleTokenTask t =
                        new GetGoogleTokenTask(
                                mContext,
                                this,
                                acct.getEmail(),
                                mScopes);

                t.execute();

            }

        } else {
            if(isLoginFromPublisher) {
                Map<String, String> params = new HashMap<>();

                params.put("result", "error");
                // Sends the numeric status code as a string so the tracker gets a plain value.
                params.put("details", String.valueOf(result.getStatus().getStatusCode()));
                TrackersManager.INSTANCE.trackEvent("postFunnel6cRegisterResult", params);
            }

            Log.d(TAG, "handleSignInResult:" + result.getStatus().getStatusMessage());
        }
    }

    /**
     * Builds a password-less credential keyed by the account email with the Google account type.
     * If the save needs user confirmation, the resolution screen opens on the host Activity under
     * RC_SAVE, and the outcome is reported through onActivityResult.
     */
    private void saveCredentials(GoogleSignInAccount account) {

        final Credential credential = new Credential.Builder(account.getEmail())
                .setAccountType(IdentityProviders.GOOGLE)
                .setName(account.getDisplayName())
                .setProfilePictureUri(account.getPhotoUrl())
                .build();

        Auth.CredentialsApi.save(mGoogleApiClient, credential).setResultCallback(
                new ResultCallback<Result>() {
                    @Override
                    public void onResult(Result result) {
                        Status status = result.getStatus();
                        if (status.isSuccess()) {
                            Log.d(TAG, "SAVE: OK");
                            Toast.makeText(mContext, "Credentials saved", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (status.hasResolution()) {
                            try {
                                status.startResolutionForResult(getHostActivity(), RC_SAVE);
                            } catch (IntentSender.SendIntentException e) {
                                Log.e(TAG, "STATUS: Failed to send resolution.", e);
                                Toast.makeText(mContext, "Save failed", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, "Save failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );


    }

    /**
     * commit() writes the token synchronously before login proceeds; the final disconnect means
     * later client calls need a new connection, which logOut arranges.
     */
    public void setGoogleToken(String token, String email) {
        Log.d(getClass().getName(), "setToken");
        Log.e("google", "token guardado");
        PreferencesManager.INSTANCE.edit().putString(PREF_GOOGLE_TOKEN, token).commit();
        RalmetoLoginManager.INSTANCE.setContactsRequester(mContext);
        RalmetoLoginManager.INSTANCE.googleLogInRalmeto(email, token, mContext);
        mGoogleApiClient.disconnect();
    }

    /**
     * A Fragment host receives the result in its own onActivityResult, which must still forward
     * REQUEST_AUTHORIZATION here.
     */
    public void handleException(UserRecoverableAuthException mLastError) {
        if (mActivity != null) {
            mActivity.startActivityForResult(mLastError.getIntent(), REQUEST_AUTHORIZATION);
        }
        else{
            mFragment.startActivityForResult(mLastError.getIntent(), REQUEST_AUTHORIZATION);
        }
    }

    /**
     * If the client is not connected, it queues signOutClient as the one-shot callback and
     * connects, replacing any callback already pending.
     */
    public void logOut() {
        if(mGoogleApiClient.isConnected()){
            signOutClient();
        }
        else {
            // Works only on the client from setupGoogleLogin, because clients built in
            // onCredentialRetrieved do not register this helper as their listener.
            connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(@Nullable Bundle bundle) {
                    signOutClient();
                }

                @Override
                public void onConnectionSuspended(int i) {

                }
            };
            mGoogleApiClient.connect();
        }
    }
    /**
     * Asks Smart Lock for a stored Google or Facebook account, excluding password credentials.
     */
    public void getCredentials(){

        Log.d("GoogleLoginHelper","getCredentials");


        CredentialRequest mCredentialRequest = new CredentialRequest.Builder()
                .setPasswordLoginSupported(false)
                .setAccountTypes(IdentityProviders.GOOGLE,IdentityProviders.FACEBOOK)
                .build();


        Auth.CredentialsApi.request(mGoogleApiClient, mCredentialRequest).setResultCallback(
                new ResultCallback<CredentialRequestResult>() {
                    @Override
                    public void onResult(CredentialRequestResult credentialRequestResult) {
                        Log.d("GoogleLoginHelper","credetialresult");
                        if (credentialRequestResult.getStatus().isSuccess()) {
                            Credential credential = credentialRequestResult.getCredential();
                            // Only Google-type credentials lead to sign-in; a Facebook one is
                            // passed on and then ignored.
                            onCredentialRetrieved(credential);
                        } else {
                            Log.d("GoogleLoginHelper","resolveREsult");

                            resolveResult(credentialRequestResult.getStatus());
                        }

                        // Posted after every result, whether a credential was found, a picker was
                        // opened or nothing was available.
                        EventBus.getDefault().post(new SmartLockPassedEvent());
                    }
                }
        );

    }

    /**
     * Replaces the client with one preset to the credential's account and runs a silent sign-in
     * once it connects, so no sign-in screen is shown.
     */
    private void onCredentialRetrieved(Credential credential) {

        if(credential.getAccountType().equals(IdentityProviders.GOOGLE)){

            GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .setAccountName(credential.getId())
                    .requestIdToken(mContext.getString(R.string.default_web_client_id))
                    .build();

            // The old client is disconnected before its reference is replaced, because nothing
            // else would release it.
            mGoogleApiClient.disconnect();
            mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(@Nullable Bundle bundle) {
                            Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient).setResultCallback(new ResultCallback<GoogleSignInResult>() {
                                @Override
                                public void onResult(@NonNull GoogleSignInResult googleSignInResult) {
                                    handleSignInResult(googleSignInResult);
                                    // The client is used for this one silent sign-in; on failure it
                                    // is disconnected here, on success setGoogleToken does it.
                                    if (!googleSignInResult.isSuccess()) {
                                        mGoogleApiClient.disconnect();
                                    }
                                }
                            });

                        }

                        @Override
                        public void onConnectionSuspended(int i) {

                        }
                    })
                    .addApi(Auth.GOOGLE_SIGN_IN_API,options)
                    .addApi(Auth.CREDENTIALS_API)
                    .build();
            mGoogleApiClient.connect();
        }

    }
    /**
     * Requests the email and an ID token for the configured web client id; used when the first
     * client is built.
     */
    @NonNull
    public GoogleSignInOptions getGoogleSignInOptions() {
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(mContext.getString(R.string.default_web_client_id))
                .build();
    }
    /**
     * Only RESOLUTION_REQUIRED opens the account picker, whose answer returns under RC_READ; any
     * other failure is just logged.
     */
    private void resolveResult(Status status) {
        if (status.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
            try {
                status.startResolutionForResult(getHostActivity(), RC_READ);
            } catch (IntentSender.SendIntentException e) {
                Log.e(TAG, "STATUS: Failed to send resolution.", e);
            }
        } else {
            Log.e(TAG, "STATUS: Unsuccessful credential request.");
        }
    }
    /**
     * For a Fragment host this is null while the fragment is detached, so resolutions should start
     * only while it is attached.
     */
    private Activity getHostActivity() {
        return mActivity != null ? mActivity : mFragment.getActivity();
    }

    /**
     * Both calls are made while the client is still connected, then it disconnects;
     * disableAutoSignIn stops Smart Lock from signing in automatically next time.
     */
    private void signOutClient() {
        Auth.CredentialsApi.disableAutoSignIn(mGoogleApiClient);
        Auth.GoogleSignInApi.signOut(mGoogleApiClient);
        mGoogleApiClient.disconnect();
    }

    /**
     * The callback is cleared after one run, so later reconnects do not repeat it.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if(connectionCallbacks != null){
            connectionCallbacks.onConnected(bundle);
            connectionCallbacks = null;
        }
    }

    /**
     * A suspension also uses up the pending callback, so it will not run on the next reconnect.
     */
    @Override
    public void onConnectionSuspended(int i) {
        if(connectionCallbacks != null){
            connectionCallbacks.onConnectionSuspended(i);
            connectionCallbacks = null;
        }
    }

    /**
     * Takes effect only at the next connection of the client from setupGoogleLogin, and is dropped
     * after one run.
     */
    public void setConnectionCallbacks(GoogleApiClient.ConnectionCallbacks connectionCallbacks){
        this.connectionCallbacks = connectionCallbacks;
    }

    /**
     * Enables the postFunnel6cRegisterResult tracking in handleSignInResult.
     */
    public void setIsLoginFromPublisher(boolean isLoginFromPublisher) {
        this.isLoginFromPublisher = isLoginFromPublisher;
    }
}
