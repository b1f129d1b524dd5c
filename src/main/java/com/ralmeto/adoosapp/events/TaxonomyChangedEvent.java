package com.ralmeto.adoosapp.events;

/**
 * Posted when the taxonomy for a post is chosen.
 */
public class TaxonomyChangedEvent {
}
