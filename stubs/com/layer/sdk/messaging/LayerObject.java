// Stand-in for the Layer SDK's com.layer.sdk.messaging.LayerObject: base of conversations and messages.
package com.layer.sdk.messaging;

import android.net.Uri;

public abstract class LayerObject {
    public enum Type {CONVERSATION, MESSAGE}

    public abstract Uri getId();

    public abstract Type getObjectType();

    /** Value of a query property as the client holding this object sees it (used by query predicates). */
    public abstract Object getPropertyValue(Enum<?> property);

    @Override
    public boolean equals(Object o) {
        return o instanceof LayerObject && getId().equals(((LayerObject) o).getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }
}
