package com.ralmeto.adoosapp.utils;

import com.algolia.search.saas.AlgoliaException;
import com.algolia.search.saas.Client;
import com.algolia.search.saas.CompletionHandler;
import com.algolia.search.saas.Index;
import com.algolia.search.saas.Query;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Search suggestions for a typed text: the titles of the matching items in the items index, each
 * as a search entry with "query" (the title) and "taxonomyID" (the item's category).
 */
public class KeywordsAlgoliaManager {

    private static final int MAX_KEYWORDS = 10;

    private static KeywordsAlgoliaManager instance;

    private final Index index;

    public interface KeywordsResult {
        void onCompletedResult(List<Map<String, String>> result);
    }

    private KeywordsAlgoliaManager() {
        index = new Client("YOUR_ALGOLIA_APP_ID", "YOUR_ALGOLIA_SEARCH_API_KEY").getIndex("ads");
    }

    public static synchronized KeywordsAlgoliaManager getInstance() {
        if (instance == null) {
            instance = new KeywordsAlgoliaManager();
        }
        return instance;
    }

    /**
     * The callback gets a mutable list (empty on an error).
     */
    public void requestKeywords(String query, final KeywordsResult callback) {
        Query algoliaQuery = new Query().setQuery(query).setHitsPerPage(MAX_KEYWORDS);
        index.searchAsync(algoliaQuery, new CompletionHandler() {
            @Override
            public void requestCompleted(JSONObject content, AlgoliaException error) {
                List<Map<String, String>> result = new ArrayList<>();
                JSONArray hits = content == null ? null : content.optJSONArray("hits");
                Set<String> seen = new HashSet<>();
                for (int i = 0; hits != null && i < hits.length(); i++) {
                    JSONObject hit = hits.optJSONObject(i);
                    String title = hit == null ? "" : hit.optString("Title").trim();
                    if (title.isEmpty() || !seen.add(title.toLowerCase(Locale.getDefault()))) {
                        continue;
                    }
                    Map<String, String> keyword = new HashMap<>();
                    keyword.put("query", title);
                    if (hit.has("TaxonomyID")) {
                        keyword.put("taxonomyID", hit.optString("TaxonomyID"));
                    }
                    result.add(keyword);
                }
                callback.onCompletedResult(result);
            }
        });
    }
}
