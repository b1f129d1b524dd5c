// Stand-in for the Facebook SDK (com.facebook.GraphResponse): a Graph answer (HTTP code, JSON,
// error).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final int responseCode;
    private final JSONObject json;
    private final FacebookRequestError error;

    public GraphResponse(int responseCode, JSONObject json, FacebookRequestError error) {
        this.responseCode = responseCode;
        this.json = json;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return json;
    }

    public FacebookRequestError getError() {
        return error;
    }

    /**
     * Rebuilt from the parsed JSON, so it is null for error answers, where the SDK gives the raw
     * body text.
     */
    public String getRawResponse() {
        return json == null ? null : json.toString();
    }

    @Override
    public String toString() {
        return "{Response:  responseCode: " + responseCode + ", graphObject: " + json + ", error: " + error + "}";
    }
}
