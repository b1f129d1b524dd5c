// Stand-in for the Layer SDK's com.layer.sdk.messaging.Metadata: a conversation's nested key/value
// data, whose values are strings or nested Metadata.
package com.layer.sdk.messaging;

import java.util.LinkedHashMap;
import java.util.Map;

public class Metadata {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public static Metadata newInstance() {
        return new Metadata();
    }

    public Metadata put(String key, String value) {
        values.put(key, value);
        return this;
    }

    public Metadata put(String key, Metadata value) {
        values.put(key, value);
        return this;
    }

    public Object get(String key) {
        return values.get(key);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
