// Stand-in for networkevents' connectivity states (com.github.pwittchen.networkevents.library.ConnectivityStatus).
package com.github.pwittchen.networkevents.library;

public enum ConnectivityStatus {
    WIFI_CONNECTED,
    WIFI_CONNECTED_HAS_INTERNET,
    WIFI_CONNECTED_HAS_NO_INTERNET,
    MOBILE_CONNECTED,
    OFFLINE
}
