// Stand-in for the Layer SDK's com.layer.sdk.listeners.LayerChangeEventListener: receives change
// events of conversations and messages, on the main thread.
package com.layer.sdk.listeners;

import com.layer.sdk.changes.LayerChangeEvent;

public interface LayerChangeEventListener {
    void onChangeEvent(LayerChangeEvent event);
}
