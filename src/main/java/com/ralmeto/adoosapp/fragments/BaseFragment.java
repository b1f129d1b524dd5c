/*
 * Reduces connectivity changes delivered over the shared bus to two hooks for subclasses. onCreate
 * registers with the bus and the network-event source and records the current connection state.
 * onEvent compares each event against that state, and onDestroy unregisters both, so the
 * registrations last exactly as long as the fragment is created.
 */
package com.ralmeto.adoosapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.ralmeto.adoosapp.utils.EventBusBuilder;
import com.ralmeto.adoosapp.utils.InternetConnectionManager;
import com.github.pwittchen.networkevents.library.BusWrapper;
import com.github.pwittchen.networkevents.library.NetworkEvents;
import com.github.pwittchen.networkevents.library.event.ConnectivityChanged;

import org.greenrobot.eventbus.Subscribe;

public class BaseFragment extends Fragment {

    protected BusWrapper busWrapper;
    protected NetworkEvents networkEvents;
    /**
     * Last known state; the hooks fire only when an event flips it.
     */
    private boolean isConnected;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        busWrapper = EventBusBuilder.INSTANCE.getBusWrapper();
        networkEvents = EventBusBuilder.INSTANCE.getNetworkEvents(getActivity().getApplicationContext(), EventBusBuilder.NetworkEventsSettings.INTERNET_CHECK);

        busWrapper.register(this);
        networkEvents.register();

        isConnected = InternetConnectionManager.INSTANCE.isThereConnection();
    }

    @Override
    public void onDestroy() {
        Log.d("BusWrapper", "unregister");
        busWrapper.unregister(this);
        networkEvents.unregister();
        // An OutOfMemoryError raised while the framework destroys the fragment is printed and
        // swallowed, after both unregistrations have already run.
        try {
            super.onDestroy();
        } catch (OutOfMemoryError outOfMemoryError) {
            outOfMemoryError.printStackTrace();
        }
    }

    @Subscribe
    public final void onEvent(ConnectivityChanged event) {
        switch (event.getConnectivityStatus()) {
            case WIFI_CONNECTED:
            case WIFI_CONNECTED_HAS_INTERNET:
            case MOBILE_CONNECTED: {
                if (!isConnected) {
                    onConnectionRestored();
                    isConnected = true;
                }
                break;
            }
            case OFFLINE:
            case WIFI_CONNECTED_HAS_NO_INTERNET: {
                if (isConnected){
                    onConnectionLost();
                    isConnected = false;
                }
                break;
            }
            default:
                if (isConnected) {
                    onConnectionLost();
                    isConnected = false;
                }
                break;
        }
    }

    /**
     * Empty by default; subclasses override these hooks to react.
     */
    public void onConnectionRestored() {}

    public void onConnectionLost() {}

}
