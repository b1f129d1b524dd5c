package com.ralmeto.adoosapp.events;

/**
 * Posted after an ad is closed.
 */
public class AdClosedEvent {

    /**
     * Identifies the closed ad both by its id and by its item position.
     */
    public long adId;
    public int adItemPosition;

    public AdClosedEvent(long adId, int adItemPosition) {
        this.adId = adId;
        this.adItemPosition = adItemPosition;
    }
}
