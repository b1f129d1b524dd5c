/*
 * A Volley request that turns a JSON reply into a list of Post objects. getHeaders and
 * parseNetworkResponse reuse the helpers of RalmetoJsonObjectRequest: for API URLs, the stored
 * session cookie is sent, and any Set-Cookie in the reply is saved before parsing. The list built
 * in parseNetworkResponse reaches the listener through deliverResponse. Caching is turned off in
 * the constructor.
 */
package com.ralmeto.adoosapp.sync;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ralmeto.adoosapp.models.Post;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A request for a list of posts: the answer's "items" array (or a bare array), each entry made
 * into a Post whose data are the entry's fields as text and whose photos are its "largePhotos".
 */
public class PostRequest extends Request<List<Post>> {

    private final Response.Listener<List<Post>> listener;

    public PostRequest(int method, String url, Response.Listener<List<Post>> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        setShouldCache(false);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return RalmetoJsonObjectRequest.apiHeaders(getUrl());
    }

    @Override
    protected Response<List<Post>> parseNetworkResponse(NetworkResponse response) {
        RalmetoJsonObjectRequest.keepCookies(getUrl(), response);
        try {
            // nextValue reads the top-level value whatever its type. The charset comes from the
            // Content-Type header, or utf-8 if none is given. An empty body throws JSONException
            // and so becomes a ParseError.
            Object json = new JSONTokener(new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"))).nextValue();
            // An object with no "items" array leaves entries null, which the loop treats as empty.
            // A top-level string or number fails the cast and ends in the ClassCastException
            // catch.
            JSONArray entries = json instanceof JSONArray ? (JSONArray) json : ((JSONObject) json).optJSONArray("items");
            List<Post> posts = new ArrayList<>();
            for (int i = 0; entries != null && i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                HashMap<String, String> data = new HashMap<>();
                for (Iterator<String> keys = entry.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Every value is stored as text: nested objects and arrays become their JSON
                    // text, and a JSON null becomes "null".
                    data.put(key, String.valueOf(entry.get(key)));
                }
                // The id comes from "PostBaseID" when that key is present, otherwise from "id",
                // and otherwise is "". For example, {"id":"abc"} gives "abc".
                Post post = new Post(entry.has("PostBaseID") ? entry.getString("PostBaseID") : entry.optString("id"));
                post.setPostData(data);
                List<String> photos = new ArrayList<>();
                // A missing largePhotos, or one that is not an array, gives an empty photo list.
                JSONArray photoArray = entry.optJSONArray("largePhotos");
                for (int p = 0; photoArray != null && p < photoArray.length(); p++) {
                    photos.add(photoArray.getString(p));
                }
                post.setPhotoListUrls(photos);
                posts.add(post);
            }
            return Response.success(posts, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException | ClassCastException e) {
            // One bad entry, such as an array element that is not an object, fails the whole
            // reply; no partial list is delivered.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(List<Post> response) {
        listener.onResponse(response);
    }
}
