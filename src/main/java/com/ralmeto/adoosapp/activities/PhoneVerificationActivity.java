/*
 * Lets a signed-in user verify a phone number and choose whether it is shown. Tapping verify opens
 * the Account Kit phone login screen, whose result comes back in onActivityResult. There the
 * screen either finishes with RESULT_CANCELED on an Account Kit error or a missing code, or posts
 * the authorization code to the phone verification URL and leaves the Volley listeners to set the
 * result, track the outcome and finish. The show-phone switch sends a PUT to the user endpoint
 * whenever it changes while its listener is attached, and its error listener puts the switch back
 * without sending a second request. Listeners hold the activity or switch only weakly, so a
 * response that arrives after they are collected does nothing.
 */
package com.ralmeto.adoosapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Screen for phone verification and for editing the showPhone user attribute; it returns RESULT_OK
 * to its caller only after the server accepts the code.
 */
public class PhoneVerificationActivity extends TrackedActivity {

    /**
     * Matches the Account Kit result in onActivityResult; results with any other request code are
     * ignored there.
     */
    public static int ACCOUNT_KIT_REQUEST_CODE = 99;

    /**
     * Kept as a field because setListeners looks up the close button inside it after onCreate has
     * assigned it.
     */
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_verification);

        // Title and close label go on the custom toolbar views, since the built-in title is hidden
        // in onCreateOptionsMenu.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView)toolbar.findViewById(R.id.toolbar_title)).setText("*Account Verification*");
        ((TextView)toolbar.findViewById(R.id.btn_close)).setText(R.string.M64QSG);
        setSupportActionBar(toolbar);

        // Must run after setContentView and the toolbar lookup, because it finds the buttons and
        // the switch in this layout.
        setListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // The action bar exists here because onCreate already called setSupportActionBar; the up
        // arrow and default title are turned off so only the custom toolbar views show.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        return true;
    }

    private void setListeners() {
        toolbar.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without calling setResult, so the caller receives the default
                // RESULT_CANCELED.
                finish();
            }
        });

        findViewById(R.id.btn_verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap is tracked before the Account Kit screen opens, whatever its outcome.
                TrackersManager.INSTANCE.trackEvent("smsButton", null);
                accountKitVerification();
            }
        });

        final Switch showPhoneBtn = (Switch) findViewById(R.id.btn_show_phone);
        showPhoneBtn.setOnCheckedChangeListener(null); // Detached so setting the initial state doesn't send a request.
        // The initial state comes from the stored user, which UserEditionResponseListener reloads
        // after a successful change.
        showPhoneBtn.setChecked(RalmetoLoginManager.INSTANCE.getUser().getShowPhone());
        // Once the checked state has been set to show the current state, enabling the listener
        // allows the state to be changed.
        showPhoneBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Example: turning the switch on sends showPhone=true as a PUT; if that fails, the
                // error listener gets previousChecked false and turns the switch back off. The
                // anonymous listener passes itself so it can be reattached after that reset.
                Map<String, String> showPhoneParams = new HashMap<>();
                showPhoneParams.put("showPhone", String.valueOf(isChecked));
                new RequestBuilder(Request.Method.PUT, RalmetoUrls.INSTANCE.getUserMe(), showPhoneParams,
                        new UserEditionResponseListener(isChecked),
                        new UserEditionErrorListener(buttonView, this, !isChecked)).enqueue();
            }
        });
    }

    private void accountKitVerification() {
        Intent intent = new Intent(this, AccountKitActivity.class);
        // Phone login with ResponseType.CODE makes Account Kit return an authorization code rather
        // than a token, and that code is then sent to the server to be checked.
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                new AccountKitConfiguration.AccountKitConfigurationBuilder(
                        LoginType.PHONE,
                        AccountKitActivity.ResponseType.CODE);
        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configurationBuilder.build());
        startActivityForResult(intent, ACCOUNT_KIT_REQUEST_CODE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The resultCode argument is not read; success or failure is taken from the
        // AccountKitLoginResult extra. With null data nothing happens and the screen stays open.
        if (requestCode == ACCOUNT_KIT_REQUEST_CODE && data != null) { // confirm that this response matches your request
            // One resCode holder and one trackerParams map are shared by both verification
            // listeners, and whichever callback runs fills them in.
            AtomicInteger resCode = new AtomicInteger();
            Map<String, String> trackerParams = new HashMap<>();

            AccountKitLoginResult loginResult = data.getParcelableExtra(AccountKitLoginResult.RESULT_KEY);
            if (loginResult.getError() != null) {
                resCode.set(Activity.RESULT_CANCELED);
                trackerParams.put("result", "error-accountkit");

                // On an Account Kit error, the error type's message is shown, the failure is
                // tracked, and the screen closes with RESULT_CANCELED.
                Toast.makeText(this, loginResult.getError().getErrorType().getMessage(), Toast.LENGTH_LONG).show();
                TrackersManager.INSTANCE.trackEvent("smsCode", trackerParams);
                setResult(resCode.get());
                finish();
            }
            else {
                final String authorizationCode = loginResult.getAuthorizationCode();
                if (authorizationCode != null) {
                    // The loading view stays visible until one of the verification listeners hides
                    // it.
                    showLoading();
                    Map<String, String> authCodeParams = new HashMap<>();
                    authCodeParams.put("code", authorizationCode);

                    new RequestBuilder(Request.Method.POST, RalmetoUrls.INSTANCE.getPhoneVerificationUrl(), authCodeParams,
                            new VerificationResponseListener(this, resCode, trackerParams),
                            new VerificationErrorListener(this, resCode, trackerParams)).enqueue();
                } else {
                    // A result with neither an error nor a code still counts as a failure, and it
                    // is tracked separately from an Account Kit error.
                    resCode.set(Activity.RESULT_CANCELED);
                    trackerParams.put("result", "error-noauthcode");
                    TrackersManager.INSTANCE.trackEvent("smsCode", trackerParams);
                    setResult(resCode.get());
                    finish();
                }
            }
        }
    }

    /**
     * Success path of the code check: it sets RESULT_OK, tracks success and closes the screen.
     */
    private static class VerificationResponseListener implements Response.Listener<JSONObject> {
        private final WeakReference<Activity> activityWeakReference;
        private AtomicInteger resCode;
        private Map<String, String> trackerParams;

        public VerificationResponseListener(Activity activity, AtomicInteger resCode, Map<String, String> trackerParams) {
            this.activityWeakReference = new WeakReference<>(activity);
            this.resCode = resCode;
            this.trackerParams = trackerParams;
        }

        @Override
        public void onResponse(JSONObject response) {
            // If the activity has already been collected, the response is dropped: no tracking, no
            // toast and no result.
            PhoneVerificationActivity pva = (PhoneVerificationActivity) activityWeakReference.get();
            if (pva != null) {
                resCode.set(Activity.RESULT_OK);
                trackerParams.put("result", "success");

                pva.hideLoading();
                Toast.makeText(pva, "*Verification successful*", Toast.LENGTH_SHORT).show();
                TrackersManager.INSTANCE.trackEvent("smsCode", trackerParams);
                pva.setResult(resCode.get());
                pva.finish();
            }
        }
    }

    /**
     * Failure path of the code check; it mirrors the success listener but sets RESULT_CANCELED and
     * shows a longer error toast.
     */
    private static class VerificationErrorListener implements Response.ErrorListener {
        private final WeakReference<Activity> activityWeakReference;
        private AtomicInteger resCode;
        private Map<String, String> trackerParams;

        public VerificationErrorListener(Activity activity, AtomicInteger resCode, Map<String, String> trackerParams) {
            this.activityWeakReference = new WeakReference<>(activity);
            this.resCode = resCode;
            this.trackerParams = trackerParams;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            PhoneVerificationActivity pva = (PhoneVerificationActivity) activityWeakReference.get();
            if (pva != null) {
                resCode.set(Activity.RESULT_CANCELED);
                trackerParams.put("result", "error-selio");

                pva.hideLoading();
                Toast.makeText(pva, "*An error has occurred. Please, try again.*", Toast.LENGTH_LONG).show();
                TrackersManager.INSTANCE.trackEvent("smsCode", trackerParams);
                pva.setResult(resCode.get());
                pva.finish();
            }
        }
    }

    /**
     * This keeps the value that was sent, so the log line can report it. The switch is not
     * changed from here.
     */
    private static class UserEditionResponseListener implements Response.Listener<JSONObject> {

        private boolean isShowPhoneChecked;

        public UserEditionResponseListener(boolean isShowPhoneChecked) {
            this.isShowPhoneChecked = isShowPhoneChecked;
        }

        @Override
        public void onResponse(JSONObject response) {
            // Only logs and reloads the saved user; the switch already shows the sent value
            // because the user moved it.
            Log.i(PhoneVerificationActivity.class.getSimpleName(),
                    "Atributo de usuario 'showPhone' pasó a " + isShowPhoneChecked);
            // The stored user is reloaded, so the switch shows the new value next time.
            RalmetoLoginManager.INSTANCE.getUserAndSave();
        }
    }

    /**
     * Puts the switch back to the state it had before a failed change.
     */
    private static class UserEditionErrorListener implements Response.ErrorListener {
        private final WeakReference<CompoundButton> buttonWeakReference;
        private final WeakReference<CompoundButton.OnCheckedChangeListener> listenerWeakReference;
        /**
         * State before the change, which the caller computes as the opposite of the value that was
         * sent.
         */
        private final boolean previousChecked;

        public UserEditionErrorListener(CompoundButton button, CompoundButton.OnCheckedChangeListener listener,
                                        boolean previousChecked) {
            this.buttonWeakReference = new WeakReference<>(button);
            this.listenerWeakReference = new WeakReference<>(listener);
            this.previousChecked = previousChecked;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            VolleyLog.e(error, PhoneVerificationActivity.class.getSimpleName());
            // Both references are read once; if the switch is gone, no reset and no toast happen.
            CompoundButton button = buttonWeakReference.get();
            CompoundButton.OnCheckedChangeListener listener = listenerWeakReference.get();
            if (button != null) {
                // Detached so restoring the previous state doesn't send a request.
                button.setOnCheckedChangeListener(null);
                button.setChecked(previousChecked);
                // Reattaching the same listener lets later user changes send requests again.
                button.setOnCheckedChangeListener(listener);
                Toast.makeText(button.getContext(), "*An error has occurred. Please, try again.*", Toast.LENGTH_LONG).show();
            }
        }
    }
}
