// Stand-in for Firebase Realtime Database's com.google.firebase.database.DataSnapshot: a copy of the
// data at one place of the in-memory tree; getValue(Class) maps it to a class through Gson.
package com.google.firebase.database;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
        }
        return children;
    }

    public <T> T getValue(Class<T> valueType) {
        try {
            Gson gson = new Gson();
            return value == null ? null : gson.fromJson(gson.toJsonTree(value), valueType);
        } catch (RuntimeException e) {
            throw new DatabaseException("Can't convert the value at " + key + " to " + valueType.getName(), e);
        }
    }
}
