package com.ralmeto.adoosapp.utils;

import com.ralmeto.adoosapp.models.Item;

/**
 * Holds the item the user last edited.
 */
public class LastEditedItem {

    private static Item lastEditedItem;

    public static void setLastEditedItem(Item item) {
        lastEditedItem = item;
    }
}
