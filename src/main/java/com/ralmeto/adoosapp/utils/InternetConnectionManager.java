package com.ralmeto.adoosapp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.RalmetoApplication;

/**
 * Answers whether the device has a network connection, and holds the message shown when it has
 * none (a string resource, for Toast and Snackbar).
 */
public enum InternetConnectionManager {
    INSTANCE;

    public final int NO_CONNECTION_MESSAGE = R.string.no_connection_message;

    public boolean isThereConnection() {
        ConnectivityManager manager = (ConnectivityManager) RalmetoApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
