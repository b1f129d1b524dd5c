/*
 * Notifies a listener when a Taxonomy object has been selected.
 */
package com.ralmeto.adoosapp.interfaces;

import com.ralmeto.adoosapp.models.Taxonomy;

public interface TaxonomyListener {

    void onTaxonomySelected(Taxonomy taxonomy);
}
