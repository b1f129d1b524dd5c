package com.ralmeto.adoosapp.events;

/**
 * Posted when the total result count changes in AlgoliaItemsFragment.
 */
public class NumberOfResultsChangeEvent {

	public int numberOfResults;

	/**
	 * Holds the new total count, not the difference from the previous count.
	 */
	public NumberOfResultsChangeEvent(int numberOfResults) {
		this.numberOfResults = numberOfResults;
	}
}
