/*
 * Switchable fragment whose subclasses must implement a logout action.
 */
package com.ralmeto.adoosapp.fragments;

public abstract class BaseSocialNetworkLoginFragment extends SwitchableFragment {

    public static final String LOGOUT_TAG = "log_out_option";

    protected abstract void logOut();
}
