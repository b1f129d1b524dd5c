// Stand-in for the Layer SDK's com.layer.sdk.query.Predicate: a property test that queries evaluate
// over the client's conversations.
package com.layer.sdk.query;

import com.layer.sdk.messaging.LayerObject;

public class Predicate {
    public enum Operator {EQUAL_TO}

    private final Enum<?> property;
    private final Operator operator;
    private final Object value;

    public Predicate(Enum<?> property, Operator operator, Object value) {
        this.property = property;
        this.operator = operator;
        this.value = value;
    }

    Predicate() {
        this(null, null, null);
    }

    boolean matches(LayerObject object) {
        Object actual = object.getPropertyValue(property);
        // Ids are given as Uri or as their string form.
        return actual == null ? value == null : value != null && actual.toString().equals(value.toString());
    }
}
