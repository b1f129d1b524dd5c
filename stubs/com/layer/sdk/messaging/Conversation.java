// Stand-in for the Layer SDK's com.layer.sdk.messaging.Conversation: a conversation as one client
// sees it (participants, metadata, messages); the data is held by the in-process Store.
package com.layer.sdk.messaging;

import android.net.Uri;

import com.layer.sdk.LayerClient;
import com.layer.sdk.listeners.LayerProgressListener;

public class Conversation extends LayerObject {
    public enum Property {ID, HAS_UNREAD_MESSAGES, LAST_MESSAGE_RECEIVED_AT}

    final LayerClient client;
    final Store.ConversationRecord record;

    Conversation(LayerClient client, Store.ConversationRecord record) {
        this.client = client;
        this.record = record;
    }

    @Override
    public Uri getId() {
        return record.id;
    }

    @Override
    public Type getObjectType() {
        return Type.CONVERSATION;
    }

    @Override
    public Object getPropertyValue(Enum<?> property) {
        return Store.property(this, property);
    }

    public Metadata getMetadata() {
        return record.metadata;
    }

    public Message getLastMessage() {
        return Store.lastMessage(this);
    }

    public Integer getTotalUnreadMessageCount() {
        return Store.unreadCount(this);
    }

    public void send(Message message) {
        send(message, null);
    }

    public void send(Message message, LayerProgressListener listener) {
        Store.send(this, message, listener);
    }

    /**
     * The deletion mode is ignored here and the conversation is removed for every participant,
     * unlike the Layer SDK, where the mode sets that scope.
     */
    public void delete(LayerClient.DeletionMode mode) {
        Store.delete(this);
    }
}
