/*
 * Pairs a new home state with the state it replaces. The previous state may be null, as its
 * annotation allows, for example when no earlier state exists.
 */
package com.ralmeto.adoosapp.events;

import android.support.annotation.Nullable;

import com.ralmeto.adoosapp.homestates.HomeState;

public class HomeStateChangedEvent {

    public HomeState newHomeState;
    public HomeState previousHomeState;

    public HomeStateChangedEvent(HomeState newHomeState, @Nullable HomeState previousHomeState) {
        this.newHomeState = newHomeState;
        this.previousHomeState = previousHomeState;
    }
}
