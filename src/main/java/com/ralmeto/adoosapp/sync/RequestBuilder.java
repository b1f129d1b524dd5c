/*
 * Each constructor builds one RalmetoJsonObjectRequest, with no body, a body from a string map, or
 * a JSON object merged with extra fields. enqueue and cancel then act on that same object, so
 * cancel reaches a request already in the queue.
 */
package com.ralmeto.adoosapp.sync;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * Builds one API request and queues it on HTTPRequester. The params (or the JSON body plus the
 * extra fields) are sent as the JSON body; as with Volley, GET and DELETE send no body. The
 * user's session goes with it (see RalmetoJsonObjectRequest).
 */
public class RequestBuilder {

    private final RalmetoJsonObjectRequest request;

    public RequestBuilder(int method, String url,
                          Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // No body at all, unlike the third constructor, which always sends an object.
        request = new RalmetoJsonObjectRequest(method, url, null, listener, errorListener);
    }

    public RequestBuilder(int method, String url, Map<String, String> params,
                          Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A null map stays a null body; otherwise each String value becomes a JSON string field.
        request = new RalmetoJsonObjectRequest(method, url, params == null ? null : new JSONObject(params),
                listener, errorListener);
    }

    public RequestBuilder(int method, String url, JSONObject body, Map<String, Object> extraFields,
                          Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        request = new RalmetoJsonObjectRequest(method, url, withFields(body, extraFields), listener, errorListener);
    }

    /**
     * Copies the body's fields and then the extra ones into a new object, so the caller's body is
     * unchanged and an extra field wins a clashing key: {"a":1} with extras {"a":2,"b":3} gives
     * {"a":2,"b":3}. Both null give an empty object, not null.
     */
    private static JSONObject withFields(JSONObject body, Map<String, Object> extraFields) {
        JSONObject merged = new JSONObject();
        try {
            if (body != null) {
                for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    merged.put(key, body.get(key));
                }
            }
            if (extraFields != null) {
                for (Map.Entry<String, Object> field : extraFields.entrySet()) {
                    merged.put(field.getKey(), field.getValue());
                }
            }
        } catch (JSONException e) {
            // put rejects values such as non-finite numbers, so the constructor throws an
            // unchecked error.
            throw new IllegalArgumentException(e);
        }
        return merged;
    }

    public void enqueue() {
        HTTPRequester.INSTANCE.addToRequestQueue(request);
    }

    public void cancel() {
        request.cancel();
    }
}
