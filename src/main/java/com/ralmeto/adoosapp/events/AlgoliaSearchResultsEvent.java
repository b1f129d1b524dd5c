package com.ralmeto.adoosapp.events;

/**
 * Posted after an Algolia search is completed.
 */
public class AlgoliaSearchResultsEvent {

    /**
     * False means the search failed; the event carries no result data itself.
     */
    private boolean mSuccess;

    public AlgoliaSearchResultsEvent(boolean success) {
        this.mSuccess = success;
    }

    public boolean isSuccess() {
        return mSuccess;
    }
}
