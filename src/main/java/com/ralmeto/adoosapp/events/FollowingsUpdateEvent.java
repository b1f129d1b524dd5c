package com.ralmeto.adoosapp.events;

import com.ralmeto.adoosapp.models.User;

/**
 * It's posted whenever a new user following is added or removed.
 */
public class FollowingsUpdateEvent {

    public User user;
    public boolean newFollowingWasAdded;

    /**
     * newFollowingWasAdded is false when the following for user was removed.
     */
    public FollowingsUpdateEvent(User user, boolean newFollowingWasAdded) {
        this.user = user;
        this.newFollowingWasAdded = newFollowingWasAdded;
    }
}
