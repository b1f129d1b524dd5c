/*
 * Keeps one lazily created, process-wide registry that maps string tags to arbitrary objects. Each
 * tag can be registered only once, and looking up a tag that was never registered returns null.
 */
package com.ralmeto.adoosapp.helpers;

import java.util.HashMap;

public class ObjectContainer {

    private static ObjectContainer instance = null;

    private HashMap<String,Object> objectMapper = new HashMap<>();

    private ObjectContainer(){}

    public static ObjectContainer getInstance() {
        if (instance == null) {
            instance = new ObjectContainer();
        }

        return instance;
    }

    public void addComponent(String tag, Object component) {
        // A second registration under the same tag throws instead of replacing the earlier object.
        if (this.objectMapper.containsKey(tag)) {
            throw new IllegalStateException("Tag used");
        }

        this.objectMapper.put(tag, component);
    }

    public Object getComponent(String tag) {
        if (this.objectMapper.containsKey(tag)) {
            return this.objectMapper.get(tag);
        }

        return null;
    }
}
