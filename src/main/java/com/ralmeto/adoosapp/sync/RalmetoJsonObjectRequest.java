package com.ralmeto.adoosapp.sync;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralmeto.adoosapp.utils.ApiCookiesManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A JSON request that carries the user's API session: the session cookie the API sets (kept by
 * ApiCookiesManager) goes with every request to the API base URL. Other hosts get no cookie.
 * An empty answer body counts as an empty JSON object.
 */
public class RalmetoJsonObjectRequest extends JsonObjectRequest {

    public RalmetoJsonObjectRequest(int method, String url, JSONObject body,
                                    Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
        setShouldCache(false);
    }

    public RalmetoJsonObjectRequest(int method, String url,
                                    Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(method, url, null, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return apiHeaders(getUrl());
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        keepCookies(getUrl(), response);
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            JSONObject result = json.trim().isEmpty() ? new JSONObject() : new JSONObject(json);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    static boolean isApiUrl(String url) {
        return url != null && url.startsWith(RalmetoUrls.INSTANCE.getBaseAPIUrl());
    }

    /** The session cookie for API URLs. */
    static Map<String, String> apiHeaders(String url) {
        Map<String, String> headers = new HashMap<>();
        ApiCookiesManager cookies = new ApiCookiesManager();
        if (isApiUrl(url) && cookies.cookiesSet()) {
            headers.put("Cookie", cookies.getCookies());
        }
        return headers;
    }

    /** Keeps the cookies an API answer sets (name=value parts, joined as a Cookie header). */
    static void keepCookies(String url, NetworkResponse response) {
        if (!isApiUrl(url) || response.allHeaders == null) return;
        StringBuilder cookies = new StringBuilder();
        for (Header header : response.allHeaders) {
            if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
                if (cookies.length() > 0) cookies.append("; ");
                cookies.append(header.getValue().split(";", 2)[0].trim());
            }
        }
        if (cookies.length() > 0) {
            new ApiCookiesManager().setCookies(cookies.toString());
        }
    }
}
