package com.ralmeto.adoosapp.events;

/**
 * It's posted whenever the list of likes changes.
 */
public class MyFavsUpdateEvent {
}
