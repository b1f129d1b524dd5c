// Stand-in for the Layer SDK's com.layer.sdk.query.SortDescriptor: the order of a query's results.
package com.layer.sdk.query;

import com.layer.sdk.messaging.LayerObject;

import java.util.Comparator;

public class SortDescriptor implements Comparator<LayerObject> {
    public enum Order {ASCENDING, DESCENDING}

    private final Enum<?> property;
    private final Order order;

    public SortDescriptor(Enum<?> property, Order order) {
        this.property = property;
        this.order = order;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int compare(LayerObject a, LayerObject b) {
        Comparable<Object> x = (Comparable<Object>) a.getPropertyValue(property);
        Object y = b.getPropertyValue(property);
        // Objects without a value go last.
        int result = x == null ? (y == null ? 0 : 1) : y == null ? -1 : x.compareTo(y);
        return order == Order.DESCENDING && x != null && y != null ? -result : result;
    }
}
