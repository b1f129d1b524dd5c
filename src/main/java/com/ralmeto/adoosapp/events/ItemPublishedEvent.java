/*
 * Carries a post id, which may be null as its annotation allows.
 */
package com.ralmeto.adoosapp.events;

import android.support.annotation.Nullable;

public class ItemPublishedEvent {

	public String postId;

	public ItemPublishedEvent(@Nullable String postId) {
		this.postId = postId;
	}

}
