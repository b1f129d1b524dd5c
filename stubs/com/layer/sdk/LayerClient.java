// Stand-in for the Layer SDK's com.layer.sdk.LayerClient: the chat client, working in-process. Its
// conversations and messages live in com.layer.sdk.messaging.Store, shared by all clients of this
// process. authenticate() asks the registered LayerAuthenticationListener with a nonce;
// answerAuthenticationChallenge reads the user id ("sub") from the unsigned JWT identity token.
// Listeners are called on the main looper (the challenge on a background thread, as it may wait
// for the network).
package com.layer.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.layer.sdk.changes.LayerChange;
import com.layer.sdk.changes.LayerChangeEvent;
import com.layer.sdk.exceptions.LayerException;
import com.layer.sdk.listeners.LayerAuthenticationListener;
import com.layer.sdk.listeners.LayerChangeEventListener;
import com.layer.sdk.listeners.LayerConnectionListener;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.Identity;
import com.layer.sdk.messaging.Message;
import com.layer.sdk.messaging.MessageOptions;
import com.layer.sdk.messaging.MessagePart;
import com.layer.sdk.messaging.Store;
import com.layer.sdk.query.Query;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class LayerClient {
    public static final String ACTION_PUSH = "com.layer.sdk.PUSH";
    private static final String TAG = "LayerClient";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public enum DeletionMode {ALL_PARTICIPANTS}

    public enum DeauthenticationAction {KEEP_LOCAL_DATA}

    public static class Options {
    }

    private final Context context;
    private final String appId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<LayerAuthenticationListener> authenticationListeners = new CopyOnWriteArrayList<>();
    private final List<LayerConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final List<LayerChangeEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private volatile boolean connected;
    private volatile boolean connecting;
    private volatile Identity authenticatedUser;
    private volatile String nonce;

    private LayerClient(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public static LayerClient newInstance(Context context, String appId, Options options) {
        LayerClient client = new LayerClient(context.getApplicationContext(), appId);
        Store.register(client);
        return client;
    }

    public static void sendLogs(LayerClient client, Context context) {
        Log.i(TAG, "app " + client.appId + ", connected " + client.connected + ", user " + client.authenticatedUser
                + ", conversations " + (client.isAuthenticated() ? Store.conversations(client).size() : 0));
    }

    public void registerAuthenticationListener(LayerAuthenticationListener listener) {
        authenticationListeners.add(listener);
    }

    public void registerConnectionListener(LayerConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void registerEventListener(LayerChangeEventListener listener) {
        if (!eventListeners.contains(listener)) eventListeners.add(listener);
    }

    public void unregisterEventListener(LayerChangeEventListener listener) {
        eventListeners.remove(listener);
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean isAuthenticated() {
        return authenticatedUser != null;
    }

    public Identity getAuthenticatedUser() {
        return authenticatedUser;
    }

    /**
     * The connection always succeeds on the next main-loop turn without any network, and
     * onConnectionError and onConnectionDisconnected are never called, unlike the SDK, which
     * connects to Layer's servers.
     */
    public void connect() {
        if (connected || connecting) return;
        connecting = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                connecting = false;
                connected = true;
                for (LayerConnectionListener l : connectionListeners) l.onConnectionConnected(LayerClient.this);
            }
        });
    }

    public void authenticate() {
        final String challenge = UUID.randomUUID().toString();
        nonce = challenge;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (LayerAuthenticationListener l : authenticationListeners) l.onAuthenticationChallenge(LayerClient.this, challenge);
            }
        }).start();
    }

    /** The token is a JWT whose claims carry the user id as "sub" and the challenge nonce as "nce". */
    public void answerAuthenticationChallenge(String identityToken) {
        String userId = null;
        try {
            // Only the nonce claim is checked, not the token's signature, while the SDK sends the
            // token to Layer's servers, which verify it.
            String[] parts = identityToken.split("\\.");
            JSONObject claims = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP), UTF_8));
            if (claims.optString("nce").equals(nonce)) userId = claims.optString("sub", null);
        } catch (Exception e) {
            Log.w(TAG, "Unreadable identity token", e);
        }
        if (userId == null || userId.isEmpty()) {
            post(new LayerException("Identity token not accepted"));
            return;
        }
        nonce = null;
        authenticatedUser = new Identity(userId);
        final String user = userId;
        main.post(new Runnable() {
            @Override
            public void run() {
                for (LayerAuthenticationListener l : authenticationListeners) l.onAuthenticated(LayerClient.this, user);
            }
        });
    }

    private void post(final LayerException error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                for (LayerAuthenticationListener l : authenticationListeners) l.onAuthenticationError(LayerClient.this, error);
            }
        });
    }

    public void deauthenticate(DeauthenticationAction action) {
        if (authenticatedUser == null) return;
        authenticatedUser = null;
        main.post(new Runnable() {
            @Override
            public void run() {
                for (LayerAuthenticationListener l : authenticationListeners) l.onDeauthenticated(LayerClient.this);
            }
        });
    }

    public MessagePart newMessagePart(String text) {
        return new MessagePart("text/plain", text.getBytes(UTF_8));
    }

    public MessagePart newMessagePart(String mimeType, byte[] data) {
        return new MessagePart(mimeType, data);
    }

    public Message newMessage(List<MessagePart> parts) {
        return newMessage(null, parts);
    }

    public Message newMessage(MessageOptions options, List<MessagePart> parts) {
        return Store.newMessage(this, options, parts);
    }

    public Message getMessage(Uri id) {
        return isAuthenticated() ? Store.message(this, id) : null;
    }

    public List<Message> getMessages(Conversation conversation) {
        return Store.messages(this, conversation);
    }

    /** OBJECTS gives the matching conversations, COUNT a one-element list with their number (a Long). */
    public List executeQuery(Query query, Query.ResultType resultType) {
        // Only conversation queries return results here, and a query of any other class, such as
        // messages, gives an empty list, though the SDK also runs message queries.
        List<Conversation> conversations = isAuthenticated() && query.getQueryClass() == Conversation.class
                ? Store.conversations(this) : Collections.<Conversation>emptyList();
        return query.evaluate(conversations, resultType);
    }

    /** Used by the Store: hands changes to the registered event listeners on the main looper. */
    public void dispatch(final List<LayerChange> changes) {
        main.post(new Runnable() {
            @Override
            public void run() {
                LayerChangeEvent event = new LayerChangeEvent(changes);
                for (LayerChangeEventListener l : eventListeners) l.onChangeEvent(event);
            }
        });
    }

    /** Used by the Store: delivers a message's push to this app as the com.layer.sdk.PUSH broadcast, in the app's category. */
    public void deliverPush(Bundle extras) {
        // Pushes go out as a local broadcast to this app, instead of through a push service to
        // each device as in the SDK.
        context.sendBroadcast(new Intent(ACTION_PUSH).addCategory(context.getPackageName())
                .setPackage(context.getPackageName()).putExtras(extras));
    }
}
