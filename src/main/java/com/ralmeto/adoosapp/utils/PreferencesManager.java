package com.ralmeto.adoosapp.utils;

import com.ralmeto.adoosapp.RalmetoApplication;

/**
 * Enum singleton around one SecurePreferences. It is built on first use, so
 * RalmetoApplication.getContext() must return a context by then.
 */
public enum PreferencesManager {
    INSTANCE;
    private SecurePreferences preferences;

    PreferencesManager() {
        preferences = new SecurePreferences(RalmetoApplication.getContext());
    }

    public SecurePreferences read() {
        return preferences;
    }

    public SecurePreferences.Editor edit() {
        return preferences.edit();
    }
}
