/*
 * Shows a full-width, untitled dialog offering two actions: verifying the user's phone through the
 * Account Kit phone login, and toggling whether the phone is shown. Verify launches
 * AccountKitActivity for a result. onActivityResult then takes the returned authorization code,
 * shows a progress dialog and POSTs the code to the phone verification URL, and the listeners
 * either dismiss the dialog or toast an error. The show-phone switch starts from the stored user's
 * flag and PUTs each change. If that request fails, the switch is set back through
 * revertShowPhone, which raises mRevertingShowPhone so the reverted value is not sent again.
 * Network callbacks reach the dialog only through weak references.
 */
package com.ralmeto.adoosapp.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;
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

import org.json.JSONObject;

public class AccountVerificationDialog extends DialogFragment {

    /**
     * Passed to startActivityForResult and matched in onActivityResult, so the Account Kit result
     * can be told apart from other results.
     */
    public static int ACCOUNT_KIT_REQUEST_CODE = 99;
    /**
     * Created lazily by showLoading and cleared by hideLoading, so this fragment keeps at most one
     * progress dialog open.
     */
    private LoadingProgressDialog mProgressDialog;
    private View rootView;
    /**
     * True only while revertShowPhone sets the switch from code. The change listener then returns
     * early instead of sending the reverted value back to the server.
     */
    private boolean mRevertingShowPhone;

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.activity_account_verification, container);

        // Runs after inflation because every listener is looked up through rootView.
        setListeners();

        return rootView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The title feature must be requested before the window content is set, which is why it
        // happens here in onCreateDialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Touching outside the dialog does not close it. The close button or a successful
        // verification dismisses it.
        dialog.setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copies the current window attributes first, so only width and height change and every
        // other attribute is kept.
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.show();
        dialog.getWindow().setAttributes(params);

        return dialog;
    }

    private void setListeners() {

        // Closes the dialog without any request. A show-phone change already sent is not undone.
        rootView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        rootView.findViewById(R.id.btn_verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the phone login; the dialog closes once verification succeeds.
                accountKitVerification();
            }
        });

        Switch switchShowPhone = (Switch) rootView.findViewById(R.id.btn_show_phone);
        // The listener is removed before the initial setChecked, so setting the stored value does
        // not fire a PUT. The real listener is attached afterwards.
        switchShowPhone.setOnCheckedChangeListener(null);
        // Requires a stored logged-in user, because getUser() is dereferenced directly.
        switchShowPhone.setChecked(RalmetoLoginManager.INSTANCE.getUser().getShowPhone());
        switchShowPhone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Skips the change that revertShowPhone makes, so a failed request does not
                // trigger a second PUT with the old value.
                if (mRevertingShowPhone) {
                    return;
                }
                Map<String, String> postParams = new HashMap<>();
                // Sends the new state as the string "true" or "false".
                postParams.put("showPhone", String.valueOf(isChecked));
                // Sends each toggle to the server immediately; the response reloads the user.
                RequestBuilder builder = new RequestBuilder(
                        Request.Method.PUT,
                        RalmetoUrls.INSTANCE.getUserMe(),
                        postParams,
                        new ShowPhoneResponseListener(isChecked),
                        new ShowPhoneErrorListener(AccountVerificationDialog.this, isChecked)
                );
                builder.enqueue();
            }
        });
    }

    private void accountKitVerification() {
        final Intent intent = new Intent(getActivity(), AccountKitActivity.class);
        // Configures phone login to return an authorization code rather than an access token.
        // onActivityResult forwards that code to the server.
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                new AccountKitConfiguration.AccountKitConfigurationBuilder(
                        LoginType.PHONE,
                        AccountKitActivity.ResponseType.CODE);
        intent.putExtra(
                AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                configurationBuilder.build());
        // Called on the fragment, not on the activity, so the result is delivered to this
        // fragment's onActivityResult.
        startActivityForResult(intent, ACCOUNT_KIT_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with another request code, or with no data intent, are ignored.
        if (requestCode == ACCOUNT_KIT_REQUEST_CODE && data != null) {
            AccountKitLoginResult loginResult = (AccountKitLoginResult) data.getParcelableExtra("account_kit_log_in_result");
            // A login error is only toasted, using the error type's message, and no request is
            // sent.
            if (loginResult.getError() != null) {
                String toastMessage = loginResult.getError().getErrorType().getMessage();
                Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_LONG).show();
            } else {

                final String authorizationCode = loginResult.getAuthorizationCode();
                // A result with no error and no authorization code ends here, with nothing shown.
                if (authorizationCode != null) {
                    // The progress dialog is shown before the request is queued, and both
                    // verification listeners hide it.
                    showLoading();
                    Map<String, String> postParams = new HashMap<>();
                    postParams.put("code", authorizationCode);
                    // Both listeners receive this dialog but keep it only weakly.
                    RequestBuilder builder = new RequestBuilder(
                            Request.Method.POST,
                            RalmetoUrls.INSTANCE.getPhoneVerificationUrl(),
                            postParams,
                            new PhoneVerificationResponseListener(this),
                            new PhoneVerificationErrorListener(this));
                    builder.enqueue();
                }
            }
        }
    }

    /**
     * Does nothing if a progress dialog is already open, so repeated calls do not stack dialogs.
     */
    private void showLoading() {
        if (mProgressDialog == null) {
            mProgressDialog = LoadingProgressDialog.show(getActivity(), null, null, true, false);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * setChecked calls the change listener synchronously when the state changes, so raising the
     * flag around that call makes the listener skip the request. The flag is cleared right after.
     */
    private void revertShowPhone(boolean value) {
        mRevertingShowPhone = true;
        ((Switch) rootView.findViewById(R.id.btn_show_phone)).setChecked(value);
        mRevertingShowPhone = false;
    }

    /**
     * Nulling the field lets the next showLoading create a fresh dialog. An exception from cancel
     * is printed and not rethrown.
     */
    private void hideLoading() {
        if (mProgressDialog != null) {
            try {
                mProgressDialog.cancel();
                mProgressDialog = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * A static class holding the fragment weakly, so a pending request does not keep a closed
     * dialog alive. If the fragment has been collected, the error is dropped.
     */
    private static class PhoneVerificationErrorListener implements Response.ErrorListener {

        private final WeakReference<Fragment> fragmentWeakReference;

        public PhoneVerificationErrorListener(Fragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // The cast holds because this listener is only ever constructed with this dialog.
            AccountVerificationDialog fragment = ((AccountVerificationDialog) fragmentWeakReference.get());
            if (fragment != null) {
                fragment.hideLoading();
                // The user sees a fixed message, and the error details are neither shown nor
                // logged.
                String errorMessage = "*An error has occurred. Please, try again.*";
                Toast.makeText(fragment.getActivity(), errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * On success it hides the progress dialog, toasts, and closes the dialog.
     * dismissAllowingStateLoss still works if the response arrives after the fragment's state was
     * saved. The response body is not read.
     */
    private static class PhoneVerificationResponseListener implements Response.Listener<JSONObject> {

        private final WeakReference<Fragment> fragmentWeakReference;

        public PhoneVerificationResponseListener(Fragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void onResponse(JSONObject response) {
            AccountVerificationDialog fragment = ((AccountVerificationDialog) fragmentWeakReference.get());
            if (fragment != null) {
                fragment.hideLoading();
                Toast.makeText(fragment.getActivity(), "*Verification successful*", Toast.LENGTH_SHORT).show();
                fragment.dismissAllowingStateLoss();
            }
        }
    }


    /**
     * Failures are logged, the switch is set back and the user is told.
     */
    private static class ShowPhoneErrorListener implements Response.ErrorListener {

        private final WeakReference<Fragment> fragmentWeakReference;
        /**
         * Holds the value that was requested. On failure the switch is set to the opposite of this
         * value.
         */
        private final boolean isSwitchChecked;

        public ShowPhoneErrorListener(Fragment fragment, boolean isChecked) {
            fragmentWeakReference = new WeakReference<>(fragment);
            this.isSwitchChecked = isChecked;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            VolleyLog.e(AccountVerificationDialog.class.getSimpleName(), error);
            AccountVerificationDialog fragment = ((AccountVerificationDialog) fragmentWeakReference.get());
            // isAdded is checked as well as null, because revertShowPhone touches rootView and the
            // toast needs getActivity().
            if (fragment != null && fragment.isAdded()) {
                // Example: switching on sends "true". If that request fails, the switch returns to
                // off, and the guard stops a second PUT.
                fragment.revertShowPhone(!isSwitchChecked);
                String errorMessage = "*An error has occurred. Please, try again.*";
                Toast.makeText(fragment.getActivity(), errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Keeps the requested value for the log line. The stored user is reloaded, so the switch
     * shows the new value when the dialog opens again.
     */
    private static class ShowPhoneResponseListener implements Response.Listener<JSONObject> {

        private boolean isSwitchChecked;

        public ShowPhoneResponseListener(boolean isChecked) {
            this.isSwitchChecked = isChecked;
        }

        /**
         * The response body is ignored, and the requested value is used only in the log line.
         */
        @Override
        public void onResponse(JSONObject response) {
            Log.i(AccountVerificationDialog.class.getSimpleName(), "Atributo de usuario 'showPhone' pas\u00f3 a " + this.isSwitchChecked);
            RalmetoLoginManager.INSTANCE.getUserAndSave();
        }
    }

}
