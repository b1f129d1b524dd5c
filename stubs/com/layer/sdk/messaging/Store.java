// Stand-in for the Layer service behind the Layer SDK: the in-process store that every LayerClient of
// this process shares. It keeps conversations and messages, answers queries, sends change events to
// the participants' clients and delivers the push of a message to its recipients' clients. Its
// platformMessage takes the chat messages that the app's backend (stand-in) posts to the service.
package com.layer.sdk.messaging;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.layer.sdk.LayerClient;
import com.layer.sdk.changes.LayerChange;
import com.layer.sdk.listeners.LayerProgressListener;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class Store {
    static final class ConversationRecord {
        final Uri id = Uri.parse("layer:///conversations/" + UUID.randomUUID());
        final Set<Identity> participants = new LinkedHashSet<>();
        final Date createdAt = new Date();
        final List<MessageRecord> messages = new ArrayList<>();
        Metadata metadata;
    }

    static final class MessageRecord {
        final Uri id = Uri.parse("layer:///messages/" + UUID.randomUUID());
        final List<MessagePart> parts;
        final PushNotificationPayload push;
        final Map<Identity, Message.RecipientStatus> status = new LinkedHashMap<>();
        ConversationRecord conversation;
        Identity sender;
        Date sentAt;

        MessageRecord(List<MessagePart> parts, PushNotificationPayload push) {
            this.parts = Collections.unmodifiableList(new ArrayList<>(parts));
            this.push = push;
        }
    }

    /** Builds the changes one client is told about. */
    private interface Changes {
        List<LayerChange> of(LayerClient client);
    }

    private static final List<ConversationRecord> conversations = new ArrayList<>();
    private static final List<LayerClient> clients = new ArrayList<>();
    private static final Handler main = new Handler(Looper.getMainLooper());

    private Store() {
    }

    public static synchronized void register(LayerClient client) {
        clients.add(client);
    }

    public static Message newMessage(LayerClient client, MessageOptions options, List<MessagePart> parts) {
        Message message = new Message(client, new MessageRecord(parts, options == null ? null : options.pushPayload));
        for (MessagePart part : parts) part.message = message;
        return message;
    }

    /** The conversations the client's user takes part in, oldest first. */
    public static synchronized List<Conversation> conversations(LayerClient client) {
        List<Conversation> result = new ArrayList<>();
        for (ConversationRecord record : conversations) {
            if (record.participants.contains(client.getAuthenticatedUser())) result.add(new Conversation(client, record));
        }
        return result;
    }

    public static synchronized List<Message> messages(LayerClient client, Conversation conversation) {
        List<Message> result = new ArrayList<>();
        for (MessageRecord record : conversation.record.messages) result.add(new Message(client, record));
        return result;
    }

    public static synchronized Message message(LayerClient client, Uri id) {
        for (Conversation conversation : conversations(client)) {
            for (MessageRecord record : conversation.record.messages) {
                if (record.id.equals(id)) return new Message(client, record);
            }
        }
        return null;
    }

    static synchronized Message lastMessage(Conversation conversation) {
        List<MessageRecord> messages = conversation.record.messages;
        return messages.isEmpty() ? null : new Message(conversation.client, messages.get(messages.size() - 1));
    }

    static synchronized Object property(Conversation conversation, Enum<?> property) {
        ConversationRecord record = conversation.record;
        if (property == Conversation.Property.ID) return record.id;
        if (property == Conversation.Property.LAST_MESSAGE_RECEIVED_AT) {
            return record.messages.isEmpty() ? record.createdAt : record.messages.get(record.messages.size() - 1).sentAt;
        }
        if (property == Conversation.Property.HAS_UNREAD_MESSAGES) return unreadCount(conversation) > 0;
        return null;
    }

    /** The messages of others that the client's user has not read. */
    static synchronized int unreadCount(Conversation conversation) {
        Identity viewer = conversation.client.getAuthenticatedUser();
        int count = 0;
        for (MessageRecord m : conversation.record.messages) {
            if (!m.sender.equals(viewer) && m.status.get(viewer) != Message.RecipientStatus.READ) count++;
        }
        return count;
    }

    static void send(Conversation conversation, Message message, final LayerProgressListener listener) {
        final MessageRecord record = message.record;
        Identity sender = message.client.getAuthenticatedUser();
        synchronized (Store.class) {
            if (record.sentAt != null || sender == null || !conversations.contains(conversation.record)) return;
            append(conversation.record, record, sender);
        }
        if (listener != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    for (MessagePart part : record.parts) report(part, LayerProgressListener.Operation.UPLOAD, listener);
                }
            });
        }
    }

    /**
     * The service side, as the app's backend uses it: a chat message posted through the backend's
     * API, given as {conversationID, participants: [user ids], metadata: {...}, sender, body,
     * messageSent}. The conversation with that metadata conversationID is made if there is none;
     * the text is added as a message of the sender unless messageSent is "1" (the app has already
     * sent it to the chat itself).
     */
    public static synchronized void platformMessage(JsonObject message) {
        String conversationId = message.get("conversationID").getAsString();
        ConversationRecord target = null;
        for (ConversationRecord c : conversations) {
            if (conversationId.equals(c.metadata.get("conversationID"))) target = c;
        }
        if (target == null) {
            target = new ConversationRecord();
            for (JsonElement id : message.getAsJsonArray("participants")) target.participants.add(new Identity(id.getAsString()));
            target.metadata = metadata(message.getAsJsonObject("metadata"));
            conversations.add(target);
            final ConversationRecord inserted = target;
            publish(target, new Changes() {
                @Override
                public List<LayerChange> of(LayerClient c) {
                    return Collections.singletonList(new LayerChange(LayerChange.Type.INSERT, new Conversation(c, inserted), null, null, null));
                }
            });
        }
        if (message.has("messageSent") && "1".equals(message.get("messageSent").getAsString())) return;
        String body = message.has("body") && !message.get("body").isJsonNull() ? message.get("body").getAsString() : "";
        // The server's push carries the keys the app's own pushes carry (LayerChatActivity.getLayerPushData).
        Map<String, String> data = new LinkedHashMap<>();
        data.put("messageId", conversationId);
        data.put("layer-conversation-id", target.id.toString());
        JsonObject post = message.getAsJsonObject("metadata").getAsJsonObject("post");
        if (post != null && post.has("id")) data.put("itemId", post.get("id").getAsString());
        if (post != null && post.has("photoUrl") && !post.get("photoUrl").getAsString().isEmpty()) {
            data.put("imagePostPush", post.get("photoUrl").getAsString());
        }
        PushNotificationPayload push = new PushNotificationPayload.Builder().text(body).data(data).build();
        MessageRecord record = new MessageRecord(Collections.singletonList(
                new MessagePart("text/plain", body.getBytes(Charset.forName("UTF-8")))), push);
        append(target, record, new Identity(message.get("sender").getAsString()));
    }

    private static Metadata metadata(JsonObject json) {
        Metadata metadata = Metadata.newInstance();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            if (e.getValue().isJsonObject()) metadata.put(e.getKey(), metadata(e.getValue().getAsJsonObject()));
            else if (!e.getValue().isJsonNull()) metadata.put(e.getKey(), e.getValue().getAsString());
        }
        return metadata;
    }

    /** Adds a sent message to the conversation, tells the participants' clients and pushes it to the recipients. */
    private static void append(final ConversationRecord target, final MessageRecord record, Identity sender) {
        record.conversation = target;
        record.sender = sender;
        record.sentAt = new Date();
        for (Identity participant : target.participants) {
            record.status.put(participant, participant.equals(sender) ? Message.RecipientStatus.READ
                    : clientOf(participant) != null ? Message.RecipientStatus.DELIVERED : Message.RecipientStatus.SENT);
        }
        target.messages.add(record);
        publish(target, new Changes() {
            @Override
            public List<LayerChange> of(LayerClient c) {
                return Arrays.asList(
                        new LayerChange(LayerChange.Type.INSERT, new Message(c, record), null, null, null),
                        new LayerChange(LayerChange.Type.UPDATE, new Conversation(c, target), "lastMessage", null, new Message(c, record)));
            }
        });
        if (record.push == null) return;
        for (final LayerClient c : clients) {
            Identity user = c.getAuthenticatedUser();
            if (user != null && !user.equals(sender) && target.participants.contains(user)) {
                final Bundle extras = new Bundle();
                record.push.writeTo(extras);
                extras.putParcelable("layer-conversation-id", target.id);
                extras.putParcelable("layer-message-id", record.id);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        c.deliverPush(extras);
                    }
                });
            }
        }
    }

    static synchronized void markAsRead(Message message) {
        final MessageRecord record = message.record;
        final Identity viewer = message.client.getAuthenticatedUser();
        if (record.conversation == null || viewer == null || !record.status.containsKey(viewer)
                || record.status.get(viewer) == Message.RecipientStatus.READ) return;
        final Message.RecipientStatus old = record.status.put(viewer, Message.RecipientStatus.READ);
        final ConversationRecord target = record.conversation;
        publish(target, new Changes() {
            @Override
            public List<LayerChange> of(LayerClient c) {
                return Arrays.asList(
                        new LayerChange(LayerChange.Type.UPDATE, new Message(c, record), "recipientStatus", old, Message.RecipientStatus.READ),
                        new LayerChange(LayerChange.Type.UPDATE, new Conversation(c, target), "hasUnreadMessages", null, null));
            }
        });
    }

    static synchronized void delete(Conversation conversation) {
        final ConversationRecord record = conversation.record;
        if (!conversations.contains(record)) return;
        publish(record, new Changes() {
            @Override
            public List<LayerChange> of(LayerClient c) {
                return Collections.singletonList(new LayerChange(LayerChange.Type.DELETE, new Conversation(c, record), null, null, null));
            }
        });
        conversations.remove(record);
    }

    static void report(MessagePart part, LayerProgressListener.Operation operation, LayerProgressListener listener) {
        listener.onProgressStart(part, operation);
        listener.onProgressUpdate(part, operation, part.getSize());
        listener.onProgressComplete(part, operation);
    }

    private static LayerClient clientOf(Identity user) {
        for (LayerClient c : clients) {
            if (user.equals(c.getAuthenticatedUser())) return c;
        }
        return null;
    }

    private static void publish(ConversationRecord record, Changes changes) {
        for (LayerClient c : clients) {
            Identity user = c.getAuthenticatedUser();
            if (user != null && record.participants.contains(user)) c.dispatch(changes.of(c));
        }
    }
}
