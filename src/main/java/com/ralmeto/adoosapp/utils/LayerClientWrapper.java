package com.ralmeto.adoosapp.utils;

import com.layer.sdk.LayerClient;
import com.layer.sdk.exceptions.LayerException;
import com.layer.sdk.listeners.LayerConnectionListener;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.query.Predicate;
import com.layer.sdk.query.Query;
import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.chatLayer.RalmetoLayerAuthenticationListener;

import java.util.List;

/**
 * Creates and holds the app's chat client, with the authentication listener registered. Once
 * connected, the client authenticates when a user is logged in.
 */
public enum LayerClientWrapper {
    INSTANCE;

    private static final String LAYER_APP_ID = "YOUR_LAYER_APP_ID";

    private final LayerClient layerClient;

    LayerClientWrapper() {
        layerClient = LayerClient.newInstance(RalmetoApplication.getContext(), LAYER_APP_ID, new LayerClient.Options());
        layerClient.registerAuthenticationListener(new RalmetoLayerAuthenticationListener());
        layerClient.registerConnectionListener(new LayerConnectionListener() {
            @Override
            public void onConnectionConnected(LayerClient client) {
                if (!client.isAuthenticated() && RalmetoLoginManager.INSTANCE.isUserLogged()) {
                    client.authenticate();
                }
            }

            @Override
            public void onConnectionDisconnected(LayerClient client) {
            }

            @Override
            public void onConnectionError(LayerClient client, LayerException exception) {
            }
        });
    }

    public LayerClient getLayerClient() {
        return layerClient;
    }

    /**
     * Number of conversations with unread messages; 0 when the query yields nothing.
     */
    public Long getUnreadConversationsCount() {
        Query query = Query.builder(Conversation.class)
                .predicate(new Predicate(Conversation.Property.HAS_UNREAD_MESSAGES, Predicate.Operator.EQUAL_TO, true))
                .build();
        List counters = layerClient.executeQuery(query, Query.ResultType.COUNT);
        return counters != null && !counters.isEmpty() ? (Long) counters.get(0) : 0L;
    }
}
