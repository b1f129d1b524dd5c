/*
 * Carries the id of a like, held privately and exposed read-only through its getter.
 */
package com.ralmeto.adoosapp.events;

public class LikeDeletionEvent {

    private String likeId;

    public LikeDeletionEvent(String likeId) {
        this.likeId = likeId;
    }

    public String getLikeId() {
        return likeId;
    }
}
