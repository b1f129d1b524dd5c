// Stand-in for networkevents (com.github.pwittchen.networkevents.library.NetworkEvents), working:
// while registered, a BroadcastReceiver watches the platform's connectivity broadcasts and posts a
// ConnectivityChanged on the given bus each time the status differs from the last one posted.
// With the Internet check on, a connected Wi-Fi counts as WIFI_CONNECTED_HAS_INTERNET; no Wi-Fi
// scan is made (enableWifiScan changes nothing).
package com.github.pwittchen.networkevents.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.github.pwittchen.networkevents.library.event.ConnectivityChanged;

public class NetworkEvents {

    private final Context context;
    private final BusWrapper busWrapper;
    private boolean internetCheck;
    private ConnectivityStatus lastStatus;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityStatus status = currentStatus();
            if (status != lastStatus) {
                lastStatus = status;
                busWrapper.post(new ConnectivityChanged(status));
            }
        }
    };

    public NetworkEvents(Context context, BusWrapper busWrapper) {
        this.context = context;
        this.busWrapper = busWrapper;
    }

    public NetworkEvents enableInternetCheck() {
        internetCheck = true;
        return this;
    }

    public NetworkEvents enableWifiScan() {
        return this;
    }

    public void register() {
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregister() {
        context.unregisterReceiver(receiver);
    }

    private ConnectivityStatus currentStatus() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return ConnectivityStatus.OFFLINE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return internetCheck ? ConnectivityStatus.WIFI_CONNECTED_HAS_INTERNET : ConnectivityStatus.WIFI_CONNECTED;
        }
        return ConnectivityStatus.MOBILE_CONNECTED;
    }
}
