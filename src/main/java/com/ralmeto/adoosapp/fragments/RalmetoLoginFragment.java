/*
 * A login screen that offers Facebook, Google and Account Kit phone or email sign-in, and hands
 * each successful result to RalmetoLoginManager. onCreateView inflates the layout and builds the
 * linked agreement text. It also creates the Google helper and the Facebook callback manager,
 * registers a Facebook callback only when no access token exists, and wires the buttons. Every
 * activity result goes to both the Facebook callback manager and the Google helper before Account
 * Kit results are handled here. The Google and Facebook flows share one progress dialog field,
 * which is dismissed on pause and on resume.
 */
package com.ralmeto.adoosapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.RalmetoLoginActivity;
import com.ralmeto.adoosapp.activities.EditProfileActivity;
import com.ralmeto.adoosapp.helpers.GoogleLoginHelper;
import com.ralmeto.adoosapp.interfaces.OnLoginCompletedCallback;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.InternetConnectionManager;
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
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class RalmetoLoginFragment extends Fragment {

    private static final int MY_PERMISSIONS_REQUESTS = 4287;
    /**
     * One request code serves both the phone and the email Account Kit launches, so
     * onActivityResult handles both the same way.
     */
    public static int ACCOUNT_KIT_REQUEST_CODE = 99;
    private static final int GOOGLE_LOGIN= 20;
    private CallbackManager fbCallbackManager;
    private GoogleLoginHelper googleHelper;
    private View rootView;
    /**
     * Shared by the Google button and the Facebook data load. It stays null until one of them
     * shows a dialog, so every use checks for null first.
     */
    private LoadingProgressDialog mConnectionProgressDialog;
    /**
     * Requested by the Facebook button, and requested again when a login comes back with email
     * declined.
     */
    public static final List<String> READ_PERMISSIONS = Arrays.asList("public_profile", "email", "user_birthday", "user_friends");

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.activity_login, container, false);

        initializeTexts();

        googleHelper = new GoogleLoginHelper(this);
        fbCallbackManager = CallbackManager.Factory.create();

        // The Facebook callback is registered only when there is no current token. Facebook
        // results reach it because onActivityResult passes every result to fbCallbackManager.
        if (AccessToken.getCurrentAccessToken() == null) {
            Log.d(RalmetoLoginActivity.class.getSimpleName(), "AccessToken null");
            LoginManager.getInstance().registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    Log.d(RalmetoLoginActivity.class.getSimpleName(), "onSuccess");
                    Set<String> deniedPermissions = loginResult.getRecentlyDeniedPermissions();
                    // If email was declined, the login is launched again with the same permissions
                    // instead of loading profile data. A later success without email relaunches it
                    // again.
                    if(deniedPermissions.contains("email")) {
                        LoginManager.getInstance().logInWithReadPermissions(RalmetoLoginFragment.this, READ_PERMISSIONS);
                    } else {
                        loadFacebookData();
                    }
                }

                @Override
                public void onCancel() {
                    Log.d(RalmetoLoginActivity.class.getSimpleName(), "onCancel");
                    // A cancel or an error logs out of Facebook, so no partial session is left
                    // behind.
                    LoginManager.getInstance().logOut();
                }

                @Override
                public void onError(FacebookException exception) {
                    Log.d(RalmetoLoginActivity.class.getSimpleName(), "onError");
                    LoginManager.getInstance().logOut();
                    Toast.makeText(getActivity(), R.string.MH396U, Toast.LENGTH_LONG).show();;

                    Log.e(getClass().getName(), "Facebook login error");
                    exception.printStackTrace();
                }
            });
        } else {
            Log.d(RalmetoLoginActivity.class.getSimpleName(), "AccessToken not null");
        }

        rootView.findViewById(R.id.ralmeto_facebook_signin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginManager.getInstance().logInWithReadPermissions(RalmetoLoginFragment.this, RalmetoLoginFragment.READ_PERMISSIONS);
            }
        });

        rootView.findViewById(R.id.ralmeto_gmail_signin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shared dialog is shown before the Google flow starts. The Google result then
                // arrives through googleHelper.onActivityResult.
                mConnectionProgressDialog = LoadingProgressDialog.show(getActivity(), null, null, true, false);
                ((TextView)mConnectionProgressDialog.findViewById(R.id.login_progress_title)).setText(getString(R.string.MOBI6I));
                googleHelper.startLoginProcess();
            }
        });

        rootView.findViewById(R.id.phone_button_account_kit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLoginPhone();
            }
        });

        rootView.findViewById(R.id.email_button_account_kit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLoginEmail();
            }
        });

        // The close button is hidden but still takes up its space in the layout.
        rootView.findViewById(R.id.close_btn).setVisibility(View.INVISIBLE);

        rootView.findViewById(R.id.manual_login_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rootView.findViewById(R.id.manual_login_buttons_layout).setVisibility(View.VISIBLE);
            }
        });

        return rootView;
    }

    public void onLoginPhone() {
            // Goes straight to Account Kit. The permission callback below also routes here.
            startAccountKitPhoneActivity();
    }

    /**
     * ResponseType.CODE makes Account Kit return an authorization code rather than a token;
     * onActivityResult passes that code to RalmetoLoginManager.
     */
    private void startAccountKitPhoneActivity() {
        final Intent intent = new Intent(getActivity(), AccountKitActivity.class);

        final AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder
                = new AccountKitConfiguration.AccountKitConfigurationBuilder(
                LoginType.PHONE,
                AccountKitActivity.ResponseType.CODE);

        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                configurationBuilder.build());

        startActivityForResult(intent, ACCOUNT_KIT_REQUEST_CODE);
    }

    /**
     * Same as the phone flow except for LoginType.EMAIL. It uses the same request code, so its
     * result takes the same path in onActivityResult.
     */
    public void onLoginEmail() {
        final Intent intent = new Intent(getActivity(), AccountKitActivity.class);
        final AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder
                = new AccountKitConfiguration.AccountKitConfigurationBuilder(
                LoginType.EMAIL,
                AccountKitActivity.ResponseType.CODE);

        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                configurationBuilder.build());

        startActivityForResult(intent, ACCOUNT_KIT_REQUEST_CODE);
    }

    private void initializeTexts() {
        String htmlString = getString(R.string.MW3CEC);
        String tos_url = "https://support.example/hc/en-gb/articles/211799245-Terms-of-Service?back=http://www.shop.example/";
        String pp_url = "https://support.example/hc/en-gb/articles/210782189-Privacy-Policy?back=http://www.shop.example/";

        // :1/:2 and :3/:4 mark the start and end of the two links in the agreement text
        htmlString = htmlString.replace(":1", "<a href=\"" + tos_url + "\">").replace(":2", "</a>").replace(":3", "<a href=\"" + pp_url + "\">").replace(":4", "</a>");

        TextView text = (TextView) rootView.findViewById(R.id.agreement_text);
        // From API 24 the flag-taking Html.fromHtml is used, and the one-argument form covers
        // older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            text.setText(Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY));
        } else {
            text.setText(Html.fromHtml(htmlString));
        }
        // Without LinkMovementMethod, the anchors built above would show as styled text but not
        // respond to taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());

    }

    private void loadFacebookData() {
        Log.i(RalmetoLoginActivity.class.getSimpleName(), "Sesión de FB abierta");
        Log.e(RalmetoLoginActivity.class.getSimpleName(), "Permisos: " + AccessToken.getCurrentAccessToken().getPermissions());

        // With no connection, only a toast is shown. No dialog appears and no Graph request is
        // made, so the Facebook session stays open without being used.
        if (!InternetConnectionManager.INSTANCE.isThereConnection()) {
            Toast.makeText(getActivity(), InternetConnectionManager.INSTANCE.NO_CONNECTION_MESSAGE, Toast.LENGTH_SHORT).show();
        } else {
            // The dialog is shown only while the hosting activity exists and is not finishing,
            // because showing it on a dead window would fail.
            if (getActivity() != null && !getActivity().isFinishing()) {
                mConnectionProgressDialog = LoadingProgressDialog.show(getActivity(), null, null, true, false);
                ((TextView)mConnectionProgressDialog.findViewById(R.id.login_progress_title)).setText(getString(R.string.MOBI6I));
            }

            // An asynchronous /me request for the logged-in user. If user is null, the dialog is
            // cancelled here. If a user comes back, signInWithFacebook cancels it after passing
            // the data on.
            GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject user, GraphResponse graphResponse) {
                    if (user != null) {
                        signInWithFacebook(user);
                        Log.d(RalmetoLoginActivity.class.getSimpleName(), "Datos guardados");
                    } else {
                        if (mConnectionProgressDialog != null && mConnectionProgressDialog.isShowing()) {
                            mConnectionProgressDialog.cancel();
                        }
                        Log.d(RalmetoLoginActivity.class.getSimpleName(), "Usuario nulo, no se guardaron datos");
                    }
                }
            }).executeAsync();
        }
    }

    /**
     * The contacts requester is set before the Ralmeto login call. The dialog cancel catches
     * IllegalArgumentException, which Android throws when the dialog's window is no longer
     * attached.
     */
    public void signInWithFacebook(JSONObject dataJson) {
        RalmetoLoginManager.INSTANCE.setContactsRequester(getActivity());
        RalmetoLoginManager.INSTANCE.facebookLogInRalmeto(dataJson, getActivity());
        if (mConnectionProgressDialog != null) {
            try {
                mConnectionProgressDialog.cancel();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dismissing here closes any dialog still open when the fragment pauses.
        // IllegalStateException is caught and logged, so a failed dismiss does not crash the
        // lifecycle callback.
        try {
            if (mConnectionProgressDialog != null) {
                mConnectionProgressDialog.dismiss();
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // The same dismissal runs on resume, so a dialog left from an earlier flow is not
            // still showing when the screen returns.
            if (mConnectionProgressDialog != null) {
                mConnectionProgressDialog.dismiss();
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any permission result, whatever its request code or grant outcome, launches the Account
        // Kit phone flow.
        startAccountKitPhoneActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These two calls receive every result, whatever its request code. The Facebook and Google
        // handlers each get the chance to process their own result.
        fbCallbackManager.onActivityResult(requestCode, resultCode, data);
        googleHelper.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACCOUNT_KIT_REQUEST_CODE) {
            // A result with no data intent is ignored, so no toast or login happens.
            if (data != null) {
                AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");

                // An error takes precedence: its message is shown and no login is attempted.
                // Otherwise only a non-null authorization code continues.
                if (loginResult.getError() != null) {
                    String errorMessage = loginResult.getError().getErrorType().getMessage();
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                } else if (loginResult.getAuthorizationCode() != null) {
                    // The completion callback is set before the login call, so EditProfileActivity
                    // opens once accountKitLoginRalmeto completes. It opens from the Context the
                    // manager passes in.
                    RalmetoLoginManager.INSTANCE.setOnLoginCompletedCallback(new OnLoginCompletedCallback() {
                        @Override
                        public void call(Context context) {
                            context.startActivity(new Intent(context, EditProfileActivity.class));
                        }
                    });
                    RalmetoLoginManager.INSTANCE.accountKitLoginRalmeto(loginResult.getAuthorizationCode(), getActivity());
                }
            }
        }
    }
}
