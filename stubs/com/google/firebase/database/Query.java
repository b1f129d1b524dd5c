// Stand-in for Firebase Realtime Database's com.google.firebase.database.Query: reads a place of the
// in-memory tree, its children ordered by a child value and limited to the last ones.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private final String orderByChild;
    private final int limitToLast;

    Query(FirebaseDatabase database, List<String> path, String orderByChild, int limitToLast) {
        this.database = database;
        this.path = path;
        this.orderByChild = orderByChild;
        this.limitToLast = limitToLast;
    }

    /**
     * A second orderByChild call replaces the first here, while Firebase throws when orderBy calls
     * are combined.
     */
    public Query orderByChild(String child) {
        return new Query(database, path, child, limitToLast);
    }

    /**
     * A limit of zero or less means no limit here, while Firebase rejects such a limit with an
     * exception.
     */
    public Query limitToLast(int limit) {
        return new Query(database, path, orderByChild, limit);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(key(), select(database.read(path)));
        database.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unwatch(listener);
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    private Object select(Object value) {
        if (!(value instanceof Map) || (orderByChild == null && limitToLast <= 0)) return value;
        List<Map.Entry<String, Object>> entries = new ArrayList<>(((Map<String, Object>) value).entrySet());
        if (orderByChild != null) {
            Collections.sort(entries, new Comparator<Map.Entry<String, Object>>() {
                @Override
                public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                    int c = compareValues(childOf(a.getValue()), childOf(b.getValue()));
                    // Ties use plain string order of keys, while Firebase puts integer-like keys
                    // first, in numeric order.
                    return c != 0 ? c : a.getKey().compareTo(b.getKey());
                }
            });
        }
        if (limitToLast > 0 && entries.size() > limitToLast) entries = entries.subList(entries.size() - limitToLast, entries.size());
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : entries) result.put(e.getKey(), e.getValue());
        return result;
    }

    private Object childOf(Object value) {
        return value instanceof Map ? ((Map<?, ?>) value).get(orderByChild) : null;
    }

    /** Firebase's order: missing values, false, true, numbers, strings, then objects. */
    private static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return ra - rb;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }
}
