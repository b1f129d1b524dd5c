// Stand-in for the Algolia client's com.algolia.search.saas.Index: searches one index through the
// backend stand-in (POST 1/indexes/<name>/query with {"params": <parameter string>}), with an
// optional two-minute cache of answers by parameter string.
package com.algolia.search.saas;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Index {
    private static final long CACHE_TTL_MS = 120000;

    private final Client client;
    final String indexName;
    private Map<String, Object[]> searchCache;

    Index(Client client, String indexName) {
        this.client = client;
        this.indexName = indexName;
    }

    /**
     * This stub keeps every cached answer for as long as the Index lives and caps neither the
     * number nor the size of entries, unlike the Algolia client, whose default search cache also
     * limits how many requests it holds.
     */
    public void enableSearchCache() {
        if (searchCache == null) searchCache = new HashMap<>();
    }

    public void searchAsync(Query query, CompletionHandler handler) {
        final String params = query.build();
        if (searchCache != null) {
            Object[] hit = searchCache.get(params);
            if (hit != null && System.currentTimeMillis() - (Long) hit[0] < CACHE_TTL_MS) {
                client.answer((JSONObject) hit[1], handler);
                return;
            }
        }
        JSONObject body = new JSONObject();
        try {
            body.put("params", params);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        client.post("1/indexes/" + Uri.encode(indexName) + "/query", body, handler, searchCache == null ? null : new Cache() {
            @Override
            public void put(JSONObject content) {
                searchCache.put(params, new Object[]{System.currentTimeMillis(), content});
            }
        });
    }

    interface Cache {
        void put(JSONObject content);
    }
}
