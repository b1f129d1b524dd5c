package com.ralmeto.adoosapp.events;

/**
 * Posted when the location permissions passed.
 */
public class LocationPermissionsPasedEvent {
}
