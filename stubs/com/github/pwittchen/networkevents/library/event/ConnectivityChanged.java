// Stand-in for networkevents' event (com.github.pwittchen.networkevents.library.event.ConnectivityChanged):
// posted on the bus with the new connectivity status.
package com.github.pwittchen.networkevents.library.event;

import com.github.pwittchen.networkevents.library.ConnectivityStatus;

public class ConnectivityChanged {

    private final ConnectivityStatus connectivityStatus;

    public ConnectivityChanged(ConnectivityStatus connectivityStatus) {
        this.connectivityStatus = connectivityStatus;
    }

    public ConnectivityStatus getConnectivityStatus() {
        return connectivityStatus;
    }
}
