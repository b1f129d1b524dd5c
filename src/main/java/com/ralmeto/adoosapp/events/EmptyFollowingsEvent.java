package com.ralmeto.adoosapp.events;

/**
 * Posted when the app was navigated backwards from a followings
 * scenario and its size is 0.
 */
public class EmptyFollowingsEvent {
}
