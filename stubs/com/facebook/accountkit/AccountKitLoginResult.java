// Stand-in for Facebook Account Kit (com.facebook.accountkit.AccountKitLoginResult): what the
// Account Kit screen answers: an authorization code, an access token, or an error.
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Account Kit's result is an interface whose getAccessToken gives an AccessToken object. Here it
 * is a concrete class that holds the token as a plain string.
 */
public final class AccountKitLoginResult implements Parcelable {

    public static final String RESULT_KEY = "account_kit_log_in_result";

    private final String authorizationCode;
    private final String accessToken;
    private final AccountKitError error;

    public AccountKitLoginResult(String authorizationCode, String accessToken, AccountKitError error) {
        this.authorizationCode = authorizationCode;
        this.accessToken = accessToken;
        this.error = error;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public AccountKitError getError() {
        return error;
    }

    public boolean wasCancelled() {
        return error == null && authorizationCode == null && accessToken == null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(authorizationCode);
        dest.writeString(accessToken);
        dest.writeString(error == null ? null : error.getErrorType().name());
        dest.writeString(error == null ? null : error.getUserFacingMessage());
    }

    public static final Creator<AccountKitLoginResult> CREATOR = new Creator<AccountKitLoginResult>() {
        @Override
        public AccountKitLoginResult createFromParcel(Parcel in) {
            String code = in.readString(), token = in.readString(), type = in.readString(), message = in.readString();
            return new AccountKitLoginResult(code, token,
                    type == null ? null : new AccountKitError(AccountKitError.Type.valueOf(type), message));
        }

        @Override
        public AccountKitLoginResult[] newArray(int size) {
            return new AccountKitLoginResult[size];
        }
    };
}
