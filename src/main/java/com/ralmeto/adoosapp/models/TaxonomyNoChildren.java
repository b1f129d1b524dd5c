/*
 * Wraps another taxonomy so it reads as a childless node with a fixed name: id, level, father and
 * vertical attributes are forwarded, while hasChildren is always false. Methods not overridden
 * here, such as getChildren, use this wrapper's own empty fields.
 */
package com.ralmeto.adoosapp.models;

import com.ralmeto.adoosapp.R;

import java.util.List;

class TaxonomyNoChildren extends Taxonomy {

    private Taxonomy taxonomy;

    public TaxonomyNoChildren(Taxonomy taxonomy) {
        this.taxonomy = taxonomy;
    }


    @Override
    public Integer getID() {
        return taxonomy.getID();
    }

    @Override
    public int getLevel() {
        return taxonomy.getLevel();
    }

    @Override
    public Taxonomy getFather() {
        return taxonomy.getFather();
    }

    /**
     * Because this is fixed, the inherited getNameString shows this resource's text, not the
     * wrapped name.
     */
    @Override
    public Integer getName() {
        return R.string.M1CTDP;
    }


    @Override
    public boolean hasFather() {
        return taxonomy.hasFather();
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    @Override
    public boolean hasVerticalAttributes() {
        return taxonomy.hasVerticalAttributes();
    }

    @Override
    public List<VerticalAttribute.Holder> getVerticalAttributes() {
        return taxonomy.getVerticalAttributes();
    }
}
