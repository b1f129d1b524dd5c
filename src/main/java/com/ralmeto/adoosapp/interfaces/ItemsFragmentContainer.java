/*
 * Callbacks for a container when items arrive or a wider search is requested.
 */
package com.ralmeto.adoosapp.interfaces;

public interface ItemsFragmentContainer {

    void onItemsRetrieved();

    void onSearchWiderArea();
}
