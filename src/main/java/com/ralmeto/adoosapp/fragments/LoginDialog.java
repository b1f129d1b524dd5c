/*
 * Presents a non-cancelable login screen, either full-screen or as a full-width dialog, offering
 * Facebook, Google, phone and email sign-in, and passes each result to RalmetoLoginManager or the
 * host activity. The arguments Bundle drives it: showAsDialog picks the layout tweaks and window
 * height, message replaces the default header text, and fromPublisher turns on tracking of the
 * chosen option and its outcome. Facebook login runs through LoginManager with a CallbackManager
 * created in onViewCreated, then a Graph "me" request whose JSON goes to signInWithFacebook. Phone
 * and email start Account Kit for a result read in onActivityResult, and Google is delegated to
 * the host activity's helper. Dismissing the fragment, or resuming while a user is already logged
 * in, finishes the host activity.
 */
package com.ralmeto.adoosapp.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.RalmetoLoginActivity;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.InternetConnectionManager;
import com.ralmeto.adoosapp.utils.UnitConverter;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoginDialog extends DialogFragment {
    /**
     * Request code given to startActivityForResult by both Account Kit flows and matched in
     * onActivityResult, so phone and email results are not told apart by code.
     */
    public static int ACCOUNT_KIT_REQUEST_CODE = 99;
    /**
     * Read permissions asked for on each Facebook button press, and asked for again when the user
     * has just denied email.
     */
    public static final List<String> READ_PERMISSIONS = Arrays.asList("public_profile", "email", "user_birthday", "user_friends");
    /**
     * Created in onViewCreated and fed every activity result, so onActivityResult relies on
     * onViewCreated having run first.
     */
    private CallbackManager fbCallbackManager;
    private View rootView;
    /**
     * Progress dialog shared by the Facebook and Google buttons; null means none is held, and
     * closeLoadingDialog sets it back to null after cancelling it.
     */
    private LoadingProgressDialog mConnectionProgressDialog;




    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        //quita el título
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);//No title

        //pone el width a todo el ancho de la pantalla
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Start from a copy of the current window attributes so only width and height are
        // overridden.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;


        //shown as dialog: wrap the content height, otherwise fill the screen

        if (this.getArguments().getBoolean("showAsDialog")){
            // A missing showAsDialog key reads as false and falls to the full-screen branch, but
            // the fragment must have an arguments Bundle or this lookup throws.
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }else{
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        }

        // Both the fragment and its Dialog are made non-cancelable and outside touches are
        // ignored, so back presses and outside taps do not close it; the close button's dismiss is
        // the way out.
        setCancelable(false);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // The dialog is shown before lp is applied, and it is returned already showing with the
        // full width and chosen height set on its window.
        dialog.show();
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // With a non-null container this two-argument inflate attaches the layout and returns the
        // container itself, so rootView is then the container rather than the layout root.
        rootView = inflater.inflate(R.layout.activity_login, container);

        //if we are in the dialog configuration we adjust the margins
        if (this.getArguments().getBoolean("showAsDialog")){
            // Dialog mode hides the logo, swaps both button labels for the dialog strings and sets
            // left margins of 50 and 20 dp, converted to pixels.
            rootView.findViewById(R.id.logo).setVisibility(View.GONE);

            TextView textView = (TextView)rootView.findViewById(R.id.facebook_btn_text);
            textView.setText(R.string.M0RQFJ);
            ((FrameLayout.LayoutParams)textView.getLayoutParams()).setMargins(UnitConverter.dpToPx(50),0,0,0);


            TextView textView_goog = (TextView)rootView.findViewById(R.id.google_btn_text);
            textView_goog.setText(R.string.MLVVT3);
            ((FrameLayout.LayoutParams)textView_goog.getLayoutParams()).setMargins(UnitConverter.dpToPx(20),0,0,0);

        }
        //we see if there is a custom texts if so, we set them in place

         if (this.getArguments().containsKey("message")){
             // Only the presence of the key matters: the default header is hidden and the second
             // text view shows the passed message.
             rootView.findViewById(R.id.textView1).setVisibility(View.GONE);
             rootView.findViewById(R.id.textView2).setVisibility(View.VISIBLE);
             ((TextView)rootView.findViewById(R.id.textView2)).setText(this.getArguments().getString("message"));
         }



        return rootView;
    }

    @Override
    public void onViewCreated(View view,  @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initializeTexts reads rootView, so it depends on onCreateView having assigned it.
        initializeTexts();


        // A fresh CallbackManager is registered with the LoginManager singleton each time the view
        // is created.
        fbCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(fbCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        //fromPublisher arg
                        if (getArguments().getBoolean("fromPublisher", false)) {
                            // Funnel tracking only runs when the fragment was opened with
                            // fromPublisher set; the default is false.
                            Map<String, String> paramValues = new HashMap<>();
                            paramValues.put("result", "success");
                            TrackersManager.INSTANCE.trackEvent("postFunnel6cRegisterResult", paramValues);
                        }
                        Log.d(RalmetoLoginActivity.class.getSimpleName(), "onSuccess");
                        // If email was just denied, the same permissions are requested again, so
                        // the prompt repeats until email is granted or the user cancels; the
                        // progress dialog stays open meanwhile.
                        if (loginResult.getRecentlyDeniedPermissions().contains("email")) {
                            LoginManager.getInstance().logInWithReadPermissions(LoginDialog.this, READ_PERMISSIONS);
                        } else {
                            loadFacebookData();
                        }
                    }

                    @Override
                    public void onCancel() {
                        //fromPublisher arg
                        if (getArguments().getBoolean("fromPublisher", false)) {
                            Map<String, String> paramValues = new HashMap<>();
                            paramValues.put("result", "cancel");
                            TrackersManager.INSTANCE.trackEvent("postFunnel6cRegisterResult", paramValues);
                        }
                        Log.d(RalmetoLoginActivity.class.getSimpleName(), "onCancel");
                        // Logging out on cancel clears any Facebook session before the progress
                        // dialog is closed.
                        LoginManager.getInstance().logOut();
                        closeLoadingDialog();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        //fromPublisher arg
                        if (getArguments().getBoolean("fromPublisher", false)){
                            Map<String, String> paramValues = new HashMap<>();
                            paramValues.put("result", "error");
                            if (exception != null && exception.getMessage() != null)
                                paramValues.put("details", exception.getMessage());
                            TrackersManager.INSTANCE.trackEvent("postFunnel6cRegisterResult", paramValues);
                        }
                        Log.d(RalmetoLoginActivity.class.getSimpleName(), "onError");
                        LoginManager.getInstance().logOut();
                        // A long toast tells the user the attempt failed, after the failure has
                        // been tracked and the session cleared.
                        Toast.makeText(getActivity(), R.string.MH396U, Toast.LENGTH_LONG).show();
                        Log.e(getClass().getName(), "Facebook login error");
                        exception.printStackTrace();
                        closeLoadingDialog();
                    }
                }
        );
        rootView.findViewById(R.id.ralmeto_facebook_signin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getArguments().getBoolean("fromPublisher", false)) {
                    Map<String, String> paramValues = new HashMap<>();
                    paramValues.put("option", "facebook");
                    TrackersManager.INSTANCE.trackEvent("postFunnel6bRegisterChoice", paramValues);
                }

                // The progress dialog is created once and reused while it stays referenced; its
                // title is reset on every press.
                if (mConnectionProgressDialog == null) {
                    mConnectionProgressDialog = LoadingProgressDialog.show (getActivity(), null, null, true, false);
                }
                ((TextView)mConnectionProgressDialog.findViewById(R.id.login_progress_title)).setText(getString(R.string.MOBI6I));
                // Passing this fragment routes the Facebook activity result to this fragment's
                // onActivityResult and from there to fbCallbackManager.
                LoginManager.getInstance().logInWithReadPermissions(LoginDialog.this, READ_PERMISSIONS);
            }
        });

        rootView.findViewById(R.id.ralmeto_gmail_signin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getArguments().getBoolean("fromPublisher", false)) {
                    Map<String, String> paramValues = new HashMap<>();
                    paramValues.put("option", "google");
                    TrackersManager.INSTANCE.trackEvent("postFunnel6bRegisterChoice", paramValues);
                }

                if (mConnectionProgressDialog == null) {
                    mConnectionProgressDialog = LoadingProgressDialog.show (getActivity(), null, null, true, false);
                }
                ((TextView)mConnectionProgressDialog.findViewById(R.id.login_progress_title)).setText(getString(R.string.MOBI6I));
                ((RalmetoLoginActivity)getActivity()).getGoogleHelper().startLoginProcess();
            }
        });

        rootView.findViewById(R.id.phone_button_account_kit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getArguments().getBoolean("fromPublisher", false)) {
                    Map<String, String> paramValues = new HashMap<>();
                    paramValues.put("option", "sms");
                    TrackersManager.INSTANCE.trackEvent("postFunnel6bRegisterChoice", paramValues);
                }

                // The phone and email paths track the choice and start Account Kit without showing
                // the progress dialog.
                onLoginPhone();
            }
        });

        rootView.findViewById(R.id.email_button_account_kit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getArguments().getBoolean("fromPublisher", false)) {
                    Map<String, String> paramValues = new HashMap<>();
                    paramValues.put("option", "email");
                    TrackersManager.INSTANCE.trackEvent("postFunnel6bRegisterChoice", paramValues);
                }

                onLoginEmail();
            }
        });

        //close btn in the custom dialog
       rootView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // dismiss leads to onDismiss, which finishes the host activity.
               dismiss();
           }
       });

        //sets the click listener for the manual login in a custom text
        view.findViewById(R.id.manual_login_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //unfolds the manual login buttons
               LoginDialog.this.rootView.findViewById(R.id.manual_login_buttons_layout).setVisibility(View.VISIBLE);
            }
        });


    }

    private void closeLoadingDialog() {
        if (mConnectionProgressDialog != null) {
            try {
                // cancel runs before the field is cleared, so if it throws
                // IllegalArgumentException the reference is kept and the next button press reuses
                // it.
                mConnectionProgressDialog.cancel();
                mConnectionProgressDialog = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

        }
    }

    public void onLoginPhone() {
        // Delegates to the shared phone launcher, also used after a permissions result.
        startAccountKitPhoneActivity();
    }

    private void startAccountKitPhoneActivity() {
        final Intent intent = new Intent(getActivity(), AccountKitActivity.class);
        // ResponseType.CODE makes Account Kit return an authorization code, which onActivityResult
        // hands to accountKitLoginRalmeto.
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                new AccountKitConfiguration.AccountKitConfigurationBuilder(
                        LoginType.PHONE,
                        AccountKitActivity.ResponseType.CODE);

        intent.putExtra(
                AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                configurationBuilder.build());
        // Started from the fragment so the result arrives in this fragment's onActivityResult
        // under ACCOUNT_KIT_REQUEST_CODE.
        startActivityForResult(intent, ACCOUNT_KIT_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  @NonNull String[] permissions,   @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The phone flow is started after any permissions result, whatever the requestCode or
        // grant values.
        startAccountKitPhoneActivity();
    }

    /**
     * Same Account Kit launch as the phone path but with LoginType.EMAIL and the same request
     * code.
     */
    public void onLoginEmail() {
        final Intent intent = new Intent(getActivity(), AccountKitActivity.class);

        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                new AccountKitConfiguration.AccountKitConfigurationBuilder(
                        LoginType.EMAIL,
                        AccountKitActivity.ResponseType.CODE);
        intent.putExtra(
                AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                configurationBuilder.build());
        startActivityForResult(intent, ACCOUNT_KIT_REQUEST_CODE);
    }

    private void initializeTexts() {
        // Placeholders :1 and :2 wrap the terms link and :3 and :4 the privacy link, so a string
        // like "Accept :1terms:2 and :3privacy:4" becomes text with two anchors.
        String content = getString(R.string.MW3CEC)
                .replace(":1", "<a href=\"https://support.example/hc/en-gb/articles/211799245-Terms-of-Service?back=http://www.shop.example/\">")
                .replace(":2", "</a>")
                .replace(":3", "<a href=\"https://support.example/hc/en-gb/articles/210782189-Privacy-Policy?back=http://www.shop.example/\">")
                .replace(":4", "</a>");
        TextView textView = (TextView) rootView.findViewById(R.id.agreement_text);
        // From API 24 the flagged fromHtml overload is used; older releases only have the
        // single-argument one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            textView.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY));
        else
            textView.setText(Html.fromHtml(content));
        // LinkMovementMethod makes the anchors in the spanned text open when tapped.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void loadFacebookData() {
        Log.i(RalmetoLoginActivity.class.getSimpleName(), "Sesión de FB abierta");
        // Relies on the current access token set by the successful login in onSuccess.
        Log.e(RalmetoLoginActivity.class.getSimpleName(), "Permisos: " + AccessToken.getCurrentAccessToken().getPermissions());
        //Conseguir datos de la persona que se conecto
        if (!InternetConnectionManager.INSTANCE.isThereConnection()) {
            Toast.makeText(getActivity(), InternetConnectionManager.INSTANCE.NO_CONNECTION_MESSAGE, Toast.LENGTH_SHORT).show();
            TrackersManager.INSTANCE.trackEvent("noConnectionForFBDataLoading", null);
            closeLoadingDialog();
        } else {
            // The Graph "me" request uses the current token, and its callback gets the user's
            // JSON, or null when none came back.
            GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            if (object != null) {
                              // signInWithFacebook closes the progress dialog itself, so this
                              // branch needs no separate close.
                              signInWithFacebook(object);

                                Map<String, String> paramValues = new HashMap<>();
                                paramValues.put("result", "success");
                                // Both outcomes use the same event name; the result value tells
                                // success from a null user.
                                TrackersManager.INSTANCE.trackEvent("noConnectionForFBMeDataLoading", paramValues);

                                Log.d(RalmetoLoginActivity.class.getSimpleName(), "Datos guardados");
                            } else {
                                Map<String, String> paramValues = new HashMap<>();
                                paramValues.put("result", "error: null user");
                                TrackersManager.INSTANCE.trackEvent("noConnectionForFBMeDataLoading", paramValues);

                                closeLoadingDialog();
                                Log.d(RalmetoLoginActivity.class.getSimpleName(), "Usuario nulo, no se guardaron datos");
                            }
                        }
                    }
            );

            // Runs asynchronously; onCompleted fires later with the response.
            request.executeAsync();
        }
    }

    public void signInWithFacebook(JSONObject object) {
        // The contacts requester is set first so it is in place when facebookLogInRalmeto runs.
        RalmetoLoginManager.INSTANCE.setContactsRequester(getActivity());
        // The Facebook JSON and the activity are handed to RalmetoLoginManager, and the progress
        // dialog is closed right after.
        RalmetoLoginManager.INSTANCE.facebookLogInRalmeto(object, getActivity());
        closeLoadingDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            // getActivity can be null once the fragment is detached; the resulting
            // NullPointerException is swallowed so dismissal still completes.
            getActivity().finish();
        } catch (NullPointerException e) {
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the fragment, for example from a login screen, with a user already logged
        // in finishes the host activity.
        if (RalmetoLoginManager.INSTANCE.isUserLogged()) {
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("LoginDialog", "reqCode: " + requestCode + " resCode" + resultCode);
        // Every result goes to the Facebook callback manager before the Account Kit check.
        fbCallbackManager.onActivityResult(requestCode, resultCode, data);
        // Account Kit results are read in a fixed order. An error shows a toast, an authorization
        // code is handed to RalmetoLoginManager, and anything else is only tracked.
        if (requestCode == ACCOUNT_KIT_REQUEST_CODE && data != null) {
            // The Account Kit outcome is read from the "account_kit_log_in_result" extra.
            AccountKitLoginResult loginResult = (AccountKitLoginResult) data.getParcelableExtra("account_kit_log_in_result");
            if (loginResult.getError() != null) {
                if (getArguments().getBoolean("fromPublisher", false)) {
                    Map<String, String> paramValues = new HashMap<>();
                    paramValues.put("result", "error");
                    if (loginResult.getError().getUserFacingMessage() != null)
                        paramValues.put("details", loginResult.getError().getUserFacingMessage());
                    TrackersManager.INSTANCE.trackEvent("postFunnel6cRegisterResult", paramValues);
                }

                // The toast shows the message of the error's type, whereas tracking records the
                // user-facing message when present.
                String toastMessage = (loginResult.getError().getErrorType().getMessage());
                Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_LONG).show();

            } else if (loginResult.getAuthorizationCode() != null) {
                if (getArguments().getBoolean("fromPublisher", false)) {
                    Map<String, String> paramValues = new HashMap<>();
                    paramValues.put("result", "success");
                    TrackersManager.INSTANCE.trackEvent("postFunnel6cRegisterResult", paramValues);
                }

                // The authorization code and the activity go to RalmetoLoginManager for the app
                // login.
                RalmetoLoginManager.INSTANCE.accountKitLoginRalmeto(loginResult.getAuthorizationCode(), getActivity());
            } else {
                if (getArguments().getBoolean("fromPublisher", false)) {
                    Map<String, String> paramValues = new HashMap<>();
                    paramValues.put("result", "null authcode");
                    TrackersManager.INSTANCE.trackEvent("postFunnel6cRegisterResult", paramValues);
                }
            }
        }

    }


    /**
     * Gives callers the current progress dialog, which is null when none has been created or after
     * closeLoadingDialog.
     */
    public LoadingProgressDialog getProgressDialog(){
        return mConnectionProgressDialog;
    }
}
