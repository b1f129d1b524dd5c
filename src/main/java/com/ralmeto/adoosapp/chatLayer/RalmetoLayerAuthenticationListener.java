/*
 * The chat client drives these callbacks. On a challenge, the nonce goes in a POST to the
 * identity-token URL through RequestBuilder, and the "identity_token" of the backend's JSON reply
 * is handed back to the same client. Success then surfaces through onAuthenticated.
 * Deauthentication and authentication errors are only logged.
 */
package com.ralmeto.adoosapp.chatLayer;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.layer.sdk.LayerClient;
import com.layer.sdk.exceptions.LayerException;
import com.layer.sdk.listeners.LayerAuthenticationListener;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers the chat authentication challenge with an identity token that the backend issues for
 * the logged-in user and the challenge's nonce, and posts a RalmetoLayerAuthenticationEvent once
 * the chat client is authenticated.
 */
public class RalmetoLayerAuthenticationListener implements LayerAuthenticationListener {

    private static final String TAG = "LayerAuthentication";

    /**
     * Posted on the default EventBus after the chat client is authenticated.
     */
    public static class RalmetoLayerAuthenticationEvent {
    }

    @Override
    public void onAuthenticated(LayerClient client, String userId) {
        Log.i(TAG, "Authenticated as " + userId);
        // The event carries no data; subscribers learn only that authentication finished, while
        // userId goes just to the log.
        EventBus.getDefault().post(new RalmetoLayerAuthenticationEvent());
    }

    @Override
    public void onDeauthenticated(LayerClient client) {
        Log.i(TAG, "Deauthenticated");
    }

    @Override
    public void onAuthenticationChallenge(final LayerClient client, String nonce) {
        Map<String, String> params = new HashMap<>();
        params.put("nonce", nonce);
        new RequestBuilder(Request.Method.POST, RalmetoUrls.INSTANCE.getLayerIdentityTokenUrl(), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // optString yields "" when the reply has no identity_token, so such a
                        // reply answers the challenge with an empty token rather than throwing.
                        client.answerAuthenticationChallenge(response.optString("identity_token"));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a failed request the challenge stays unanswered; nothing here retries
                        // it.
                        Log.e(TAG, "No identity token: " + error);
                    }
                }).enqueue();
    }

    @Override
    public void onAuthenticationError(LayerClient client, LayerException exception) {
        Log.e(TAG, "Authentication error", exception);
    }
}
