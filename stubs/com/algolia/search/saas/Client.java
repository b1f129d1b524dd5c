// Stand-in for the Algolia client's com.algolia.search.saas.Client: sends the searches to the
// backend stand-in's Algolia endpoints under the root (scheme://host:port/) of the app's API URL,
// over HTTP on a background thread, and calls the handler on the main thread.
package com.algolia.search.saas;

import android.os.Handler;
import android.os.Looper;

import com.ralmeto.adoosapp.sync.RalmetoUrls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Client {
    /**
     * Only NONE exists in this stub, whereas the Algolia client's enum also has
     * STOP_IF_ENOUGH_MATCHES.
     */
    public enum MultipleQueriesStrategy {NONE}

    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler main = new Handler(Looper.getMainLooper());

    private final String applicationId;
    private final String apiKey;

    public Client(String applicationId, String apiKey) {
        this.applicationId = applicationId;
        this.apiKey = apiKey;
    }

    public Index getIndex(String indexName) {
        return new Index(this, indexName);
    }

    /** POST {"requests":[{"indexName","params"}...],"strategy"} to 1/indexes/&#42;/queries; answers {"results":[...]}. */
    public void multipleQueriesAsync(List<IndexQuery> queries, MultipleQueriesStrategy strategy, CompletionHandler handler) {
        JSONObject body = new JSONObject();
        try {
            JSONArray requests = new JSONArray();
            for (IndexQuery q : queries) {
                requests.put(new JSONObject().put("indexName", q.indexName).put("params", q.query.build()));
            }
            body.put("requests", requests).put("strategy", strategy.name().toLowerCase());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post("1/indexes/*/queries", body, handler, null);
    }

    /** Posts the body on a background thread; the answer goes to the cache (if any) and the handler on the main thread. */
    void post(String path, final JSONObject body, final CompletionHandler handler, final Index.Cache cache) {
        final String url = root() + path;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = null;
                AlgoliaException error = null;
                try {
                    answer = request(url, body);
                } catch (Exception e) {
                    error = e instanceof AlgoliaException ? (AlgoliaException) e : new AlgoliaException(String.valueOf(e.getMessage()));
                }
                final JSONObject content = answer;
                final AlgoliaException failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cache != null && content != null) cache.put(content);
                        handler.requestCompleted(content, failure);
                    }
                });
            }
        });
    }

    void answer(final JSONObject content, final CompletionHandler handler) {
        main.post(new Runnable() {
            @Override
            public void run() {
                handler.requestCompleted(content, null);
            }
        });
    }

    /**
     * The scheme, host and port come from the app's API URL, unlike the Algolia client, which
     * builds its hosts from the application ID.
     */
    private static String root() {
        try {
            URL api = new URL(RalmetoUrls.INSTANCE.getBaseAPIUrl());
            return api.getProtocol() + "://" + api.getHost() + (api.getPort() < 0 ? "" : ":" + api.getPort()) + "/";
        } catch (java.net.MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One attempt against one URL with the platform's default timeouts; the Algolia client instead
     * retries failed requests on fallback hosts.
     */
    private JSONObject request(String url, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("X-Algolia-Application-Id", applicationId);
            connection.setRequestProperty("X-Algolia-API-Key", apiKey);
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            String text = bytes.toString("UTF-8");
            if (status >= 400) throw new AlgoliaException("HTTP " + status + ": " + text);
            return new JSONObject(text);
        } finally {
            connection.disconnect();
        }
    }
}
