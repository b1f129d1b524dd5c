// Stand-in for the Layer SDK's com.layer.sdk.messaging.Message: a message as one client sees it
// (parts, sender, sent time, per-participant status); the data is held by the in-process Store.
package com.layer.sdk.messaging;

import android.net.Uri;

import com.layer.sdk.LayerClient;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Message extends LayerObject {
    public enum RecipientStatus {PENDING, SENT, DELIVERED, READ}

    final LayerClient client;
    final Store.MessageRecord record;

    Message(LayerClient client, Store.MessageRecord record) {
        this.client = client;
        this.record = record;
    }

    @Override
    public Uri getId() {
        return record.id;
    }

    @Override
    public Type getObjectType() {
        return Type.MESSAGE;
    }

    @Override
    public Object getPropertyValue(Enum<?> property) {
        return null;
    }

    public List<MessagePart> getMessageParts() {
        return record.parts;
    }

    /** The sender; before sending, the authenticated user who will send it. */
    public Identity getSender() {
        return record.sender != null ? record.sender : client.getAuthenticatedUser();
    }

    /** Null until the message is sent. */
    public Date getSentAt() {
        return record.sentAt;
    }

    public Conversation getConversation() {
        return record.conversation == null ? null : new Conversation(client, record.conversation);
    }

    public Map<Identity, RecipientStatus> getRecipientStatus() {
        synchronized (Store.class) {
            return new LinkedHashMap<>(record.status);
        }
    }

    public RecipientStatus getRecipientStatus(Identity identity) {
        synchronized (Store.class) {
            return record.status.get(identity);
        }
    }

    public void markAsRead() {
        Store.markAsRead(this);
    }
}
