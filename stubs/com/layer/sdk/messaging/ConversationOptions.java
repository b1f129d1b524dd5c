// Stand-in for the Layer SDK's com.layer.sdk.messaging.ConversationOptions: the metadata a new
// conversation starts with.
package com.layer.sdk.messaging;

public class ConversationOptions {
    Metadata metadata;

    public ConversationOptions metadata(Metadata metadata) {
        this.metadata = metadata;
        return this;
    }
}
