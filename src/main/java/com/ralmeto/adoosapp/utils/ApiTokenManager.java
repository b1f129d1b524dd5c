package com.ralmeto.adoosapp.utils;

public class ApiTokenManager {

    private static final String TOKEN_TAG = "token";

    /**
     * Set saved token for the class.
     * @param token Token to set
     */
    public void setToken(String token) {
        // null is ignored; invalidateToken() is the way to clear the token.
        if (token != null) {
            SecurePreferences.Editor editor = PreferencesManager.INSTANCE.edit();
            editor.putString(TOKEN_TAG, token);
            editor.apply();
        }
    }

    /**
     * Get current saved token for the class.
     * @return Token
     */
    public String getToken() {
        // Returns null when no token has been stored.
        return PreferencesManager.INSTANCE.read().getString(TOKEN_TAG, null);
    }

    /**
     * Invalidate token for the class.
     */
    public void invalidateToken() {
        SecurePreferences.Editor editor = PreferencesManager.INSTANCE.edit();
        editor.putString(TOKEN_TAG, null);
        editor.apply();
    }
}
