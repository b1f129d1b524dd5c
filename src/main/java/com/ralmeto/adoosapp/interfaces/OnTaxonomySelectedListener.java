package com.ralmeto.adoosapp.interfaces;

/**
 * Callback to notify a taxonomy has been selected
 */
public interface OnTaxonomySelectedListener {

    /**
     * Receives the selected taxonomy as a boxed Integer ID, not as a Taxonomy.
     */
    void run(Integer selectedTaxonomyID);
}
