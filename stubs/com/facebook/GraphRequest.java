// Stand-in for the Facebook SDK (com.facebook.GraphRequest): answered in process. With a live
// token, "me" answers the stand-in account (see login.LoginManager), every POST is recorded in
// POSTED and answered with a new id, other reads answer an empty list; without one, error 190.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GraphRequest {

    /** The POSTs made in this process: "path params". */
    public static final List<String> POSTED = Collections.synchronizedList(new ArrayList<String>());

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod method;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod method) {
        this(accessToken, graphPath, parameters, method, null);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod method,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.method = method != null ? method : HttpMethod.GET;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static GraphRequest newPostRequest(AccessToken accessToken, String graphPath, JSONObject graphObject,
                                              Callback callback) {
        Bundle params = new Bundle();
        if (graphObject != null) {
            for (Iterator<String> keys = graphObject.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.putString(key, graphObject.opt(key).toString());
            }
        }
        return new GraphRequest(accessToken, graphPath, params, HttpMethod.POST, callback);
    }

    public GraphResponse executeAndWait() {
        if (accessToken == null || accessToken.isExpired()) {
            return new GraphResponse(400, null, new FacebookRequestError(190, "OAuthException",
                    "An active access token must be used to query information about the current user."));
        }
        try {
            if (method == HttpMethod.POST) {
                POSTED.add(graphPath + " " + parameters);
                // The id is made from the user id and the running count of posts, e.g. user "42"
                // making the third post of the process gets "42_3", rather than one issued by a
                // server.
                return new GraphResponse(200, new JSONObject().put("id", accessToken.getUserId() + "_" + POSTED.size()), null);
            }
            if (graphPath.equals("me")) {
                return new GraphResponse(200, LoginManager.standInAccount(accessToken.getUserId()), null);
            }
            return new GraphResponse(200, new JSONObject().put("data", new org.json.JSONArray()), null);
        } catch (JSONException e) {
            return new GraphResponse(500, null, new FacebookRequestError(1, "JSONException", e.getMessage()));
        }
    }

    /**
     * The SDK runs the request in the background and only calls back on the main thread. Here the
     * whole request runs later on the main looper through a posted task, and no task handle is
     * returned.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = executeAndWait();
                if (callback != null) callback.onCompleted(response);
            }
        });
    }
}
