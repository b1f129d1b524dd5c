// Stand-in for the Layer SDK's com.layer.sdk.changes.LayerChangeEvent: the changes of one sync step.
package com.layer.sdk.changes;

import java.util.List;

public class LayerChangeEvent {
    private final List<LayerChange> changes;

    public LayerChangeEvent(List<LayerChange> changes) {
        this.changes = changes;
    }

    public List<LayerChange> getChanges() {
        return changes;
    }
}
