/*
 * Wraps a user object in a private field and exposes it read-only through its getter.
 */
package com.ralmeto.adoosapp.events;

import com.ralmeto.adoosapp.models.User;

public class UserDataUpdateEvent {

	private User mUser;

	public UserDataUpdateEvent(User user) {
		this.mUser = user;
	}

	public User getUser() {
		return this.mUser;
	}

}
