package com.ralmeto.adoosapp.events;

/**
 * Carries the size of the list of unread buying conversations.
 */
public class BuyingMessagesReadyEvent {

    /**
     * Zero means no unread buying conversations remain.
     */
    private int size;

    public BuyingMessagesReadyEvent(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
