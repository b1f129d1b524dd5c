package com.ralmeto.adoosapp.events;

/**
 * Posted when the filters panel launches the change location action.
 */
public class FiltersChangeLocationEvent {
}
