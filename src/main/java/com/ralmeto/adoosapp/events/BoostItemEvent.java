/*
 * Carries an item with a boolean add flag. Both fields are final once constructed.
 */
package com.ralmeto.adoosapp.events;

import com.ralmeto.adoosapp.models.Item;

public class BoostItemEvent {

	public final Item item;
	public final boolean add;

	public BoostItemEvent(Item item, boolean add) {
		this.item = item;
		this.add = add;
	}

}
