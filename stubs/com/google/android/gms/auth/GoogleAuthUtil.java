// Stand-in for Google Play services auth (com.google.android.gms.auth.GoogleAuthUtil): hands out
// an OAuth token for an account signed in through the Google sign-in stand-in. The token is a
// stand-in string that the backend stand-in accepts as any non-empty token.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (accountName == null || accountName.isEmpty()) {
            throw new GoogleAuthException("BadUsername");
        }
        return "standin-google-oauth-" + Integer.toHexString((accountName + " " + scope).hashCode());
    }
}
