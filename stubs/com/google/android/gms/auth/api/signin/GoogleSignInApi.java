// Stand-in for Google Play services sign-in (com.google.android.gms.auth.api.signin.GoogleSignInApi).
// The sign-in screen (internal.SignInHubActivity) confirms at once for the stand-in account, or for
// the account the options name; silent sign-in succeeds for an account signed in before (or
// named by the options) until signOut.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    /** The stand-in Google account. */
    public static final String STANDIN_EMAIL = "standin.user@example.com";
    public static final String STANDIN_NAME = "Stand-in User";
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED */
    private static final int SIGN_IN_CANCELLED = 12501;
    private static final String EXTRA_EMAIL = "googleSignInAccount.email";

    private static GoogleSignInAccount signedIn;

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        String email = options != null && options.getAccountName() != null ? options.getAccountName() : STANDIN_EMAIL;
        return new Intent(client.getContext(), SignInHubActivity.class).putExtra(EXTRA_EMAIL, email);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
        }
        signedIn = account(email);
        return new GoogleSignInResult(signedIn, new Status(CommonStatusCodes.SUCCESS));
    }

    public PendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        if (options != null && options.getAccountName() != null) {
            signedIn = account(options.getAccountName());
        }
        if (signedIn == null) {
            return new PendingResult<>(new GoogleSignInResult(null, new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return new PendingResult<>(new GoogleSignInResult(signedIn, new Status(CommonStatusCodes.SUCCESS)));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        signedIn = null;
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    private static GoogleSignInAccount account(String email) {
        String id = "standin-google-" + Integer.toHexString(email.hashCode());
        String name = STANDIN_EMAIL.equals(email) ? STANDIN_NAME : email.split("@")[0];
        // This stub always gives an email and a fixed-format ID token, whereas Play services gives
        // the email only after requestEmail and a signed ID token only after requestIdToken.
        return new GoogleSignInAccount(id, email, name, "standin-google-idtoken-" + id);
    }
}
