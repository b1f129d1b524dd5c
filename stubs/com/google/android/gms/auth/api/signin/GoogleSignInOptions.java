// Stand-in for Google Play services sign-in (com.google.android.gms.auth.api.signin.GoogleSignInOptions).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null, null);

    private final boolean requestEmail;
    private final String serverClientId;
    private final String accountName;

    private GoogleSignInOptions(boolean requestEmail, String serverClientId, String accountName) {
        this.requestEmail = requestEmail;
        this.serverClientId = serverClientId;
        this.accountName = accountName;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getServerClientId() {
        return serverClientId;
    }

    public boolean isEmailRequested() {
        return requestEmail;
    }

    public static final class Builder {
        private boolean requestEmail;
        private String serverClientId;
        private String accountName;

        public Builder(GoogleSignInOptions options) {
            requestEmail = options.requestEmail;
            serverClientId = options.serverClientId;
            accountName = options.accountName;
        }

        public Builder requestEmail() {
            requestEmail = true;
            return this;
        }

        /**
         * This stub stores any value, null or empty included, whereas Play services rejects an
         * empty server client id here and an empty account name in setAccountName.
         */
        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder setAccountName(String accountName) {
            this.accountName = accountName;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requestEmail, serverClientId, accountName);
        }
    }
}
