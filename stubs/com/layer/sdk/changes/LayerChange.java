// Stand-in for the Layer SDK's com.layer.sdk.changes.LayerChange: one insert, update or delete of a
// conversation or message.
package com.layer.sdk.changes;

import com.layer.sdk.messaging.LayerObject;

public class LayerChange {
    public enum Type {INSERT, UPDATE, DELETE}

    private final Type changeType;
    private final LayerObject object;
    private final String attributeName;
    private final Object oldValue;
    private final Object newValue;

    public LayerChange(Type changeType, LayerObject object, String attributeName, Object oldValue, Object newValue) {
        this.changeType = changeType;
        this.object = object;
        this.attributeName = attributeName;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public Type getChangeType() {
        return changeType;
    }

    public LayerObject.Type getObjectType() {
        return object.getObjectType();
    }

    public LayerObject getObject() {
        return object;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }
}
