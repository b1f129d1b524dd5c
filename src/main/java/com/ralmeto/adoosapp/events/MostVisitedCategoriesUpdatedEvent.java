package com.ralmeto.adoosapp.events;

/**
 * Posted after we got a response from the server indicating which categories
 * are the ones most visited by the user.
 */
public class MostVisitedCategoriesUpdatedEvent {
}
