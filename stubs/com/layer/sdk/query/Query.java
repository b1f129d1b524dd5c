// Stand-in for the Layer SDK's com.layer.sdk.query.Query: selects, sorts or counts the client's
// conversations by predicate and sort descriptors.
package com.layer.sdk.query;

import com.layer.sdk.messaging.LayerObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Query<T> {
    public enum ResultType {OBJECTS, COUNT}

    private final Class<T> queryClass;
    private final Predicate predicate;
    private final List<SortDescriptor> sortDescriptors;

    private Query(Builder<T> builder) {
        this.queryClass = builder.queryClass;
        this.predicate = builder.predicate;
        this.sortDescriptors = builder.sortDescriptors;
    }

    public static <T> Builder<T> builder(Class<T> queryClass) {
        return new Builder<>(queryClass);
    }

    public Class<T> getQueryClass() {
        return queryClass;
    }

    /** Runs this query over the given objects: the matching objects, or a one-element list with their count. */
    public List<?> evaluate(List<? extends LayerObject> objects, ResultType resultType) {
        List<LayerObject> result = new ArrayList<>();
        for (LayerObject object : objects) {
            if (predicate == null || predicate.matches(object)) result.add(object);
        }
        for (int i = sortDescriptors.size() - 1; i >= 0; i--) Collections.sort(result, sortDescriptors.get(i));
        if (resultType == ResultType.COUNT) return Collections.singletonList((long) result.size());
        return result;
    }

    public static class Builder<T> {
        private final Class<T> queryClass;
        private Predicate predicate;
        private final List<SortDescriptor> sortDescriptors = new ArrayList<>();

        Builder(Class<T> queryClass) {
            this.queryClass = queryClass;
        }

        public Builder<T> predicate(Predicate predicate) {
            this.predicate = predicate;
            return this;
        }

        public Builder<T> sortDescriptor(SortDescriptor sortDescriptor) {
            sortDescriptors.add(sortDescriptor);
            return this;
        }

        public Query<T> build() {
            return new Query<>(this);
        }
    }
}
