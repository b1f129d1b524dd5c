/*
 * Pairs a taxonomy with a count in public mutable fields; the one-argument constructor starts at
 * zero.
 */
package com.ralmeto.adoosapp.models;

public class TaxonomyCount {
    public Taxonomy taxonomy;
    public int count;

    public TaxonomyCount(Taxonomy taxonomy, int count) {
        this.taxonomy = taxonomy;
        this.count = count;
    }

    public TaxonomyCount(Taxonomy taxonomy) {
        this(taxonomy, 0);
    }


}
