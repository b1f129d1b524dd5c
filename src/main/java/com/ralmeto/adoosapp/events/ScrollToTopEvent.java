package com.ralmeto.adoosapp.events;

/**
 * Posted when list of items in table or grid views change.
 */
public class ScrollToTopEvent {

}
