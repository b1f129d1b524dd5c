/*
 * Notifies a listener once contacts are ready.
 */
package com.ralmeto.adoosapp.interfaces;

public interface ContactListPageRequester {

    void onContactsReady();
}
