package com.ralmeto.adoosapp.events;

/**
 * It's posted whenever a my ad is updated (not created nor deleted).
 */
public class MyAdsUpdateEvent {

    public String adLongId;

    /**
     * Identifies the updated ad; creations and deletions are not sent with this event.
     */
    public MyAdsUpdateEvent(String adLongId) {
        this.adLongId = adLongId;
    }
}
