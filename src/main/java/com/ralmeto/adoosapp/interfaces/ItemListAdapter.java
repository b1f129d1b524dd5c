/*
 * Toggles whether a list adapter shows facets.
 */
package com.ralmeto.adoosapp.interfaces;

public interface ItemListAdapter {

    void setShowFacets(boolean showFacets);
}
