package com.ralmeto.adoosapp.interfaces;

/**
 * Interface to notify everybody that is subscribed
 */
public interface InternetRequester {

    /**
     * Callback called when internet connection is lost
     */
    void onConnectionLost();

    /**
     * Callback called when internet connection has been restored
     */
    void onConnectionRestored();
}
