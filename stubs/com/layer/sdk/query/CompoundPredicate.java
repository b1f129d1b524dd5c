// Stand-in for the Layer SDK's com.layer.sdk.query.CompoundPredicate: predicates joined with AND.
package com.layer.sdk.query;

import com.layer.sdk.messaging.LayerObject;

public class CompoundPredicate extends Predicate {
    public enum Type {AND}

    private final Predicate[] predicates;

    public CompoundPredicate(Type type, Predicate... predicates) {
        this.predicates = predicates;
    }

    @Override
    boolean matches(LayerObject object) {
        for (Predicate p : predicates) {
            if (!p.matches(object)) return false;
        }
        return true;
    }
}
