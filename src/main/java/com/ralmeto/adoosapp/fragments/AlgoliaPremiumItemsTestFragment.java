/*
 * Appends Algolia search hits to the shared post list, shows them through a highlighting adapter
 * and makes ad items fill a whole grid row. searchResult logs the query, page and response, then
 * converts the response's "hits" array into AlgoliaItem objects with Gson. It posts updateList to
 * the main looper, so the list changes on the UI thread. getColumnSpanFromItem is asked for each
 * position and defers to the parent's span for items that are not ads.
 */
package com.ralmeto.adoosapp.fragments;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;

import com.ralmeto.adoosapp.adapters.AlgoliaItemsAdapter;
import com.ralmeto.adoosapp.adapters.AlgoliaItemsWithHighlightTestAdapter;
import com.ralmeto.adoosapp.models.AlgoliaItem;
import com.algolia.search.saas.Query;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AlgoliaPremiumItemsTestFragment extends AlgoliaItemsFragment {

    @Override
    protected AlgoliaItemsAdapter getAdapter() {
        return new AlgoliaItemsWithHighlightTestAdapter(this, postList, postListContainer, null);
    }

    @Override
    protected void addItemsToPostList(List<AlgoliaItem> newPosts) {
        // New results are appended rather than replacing the list, so each page of hits
        // accumulates after the earlier ones.
        postList.addAll(newPosts);
    }

    @Override
    public int getColumnSpanFromItem(int position) {
        int columnSpan = 1;

        // A null list, an empty list or a position past the end keeps the default span of 1
        // instead of throwing.
        if (postList != null && !postList.isEmpty() && position < postList.size()) {
            if (postList.get(position).isAdItem()) {
                GridLayoutManager gridLayoutManager = ((GridLayoutManager)postListContainer.getLayoutManager());
                // An ad takes the full span count, for example 3 on a three-column grid, so it
                // sits alone on its row.
                columnSpan = gridLayoutManager.getSpanCount();
            } else {
                columnSpan = super.getColumnSpanFromItem(position);
            }
        }
        return columnSpan;
    }

    @Override
    public void searchResult(Query query, JSONObject content) {
        Log.d("Algolia", "Query: " + query.getQuery());
        try {
            Log.d("Algolia", "Página: " + content.get("page"));
            Log.d("Algolia", "Response: " + content.toString(4));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonParser jsonParser = new JsonParser();
        // The org.json content is serialised and reparsed as a Gson tree, so Gson can map the hits
        // straight into AlgoliaItem objects.
        JsonObject responseAsJsonObject = (JsonObject) jsonParser.parse(content.toString());
        JsonArray hits = responseAsJsonObject.getAsJsonArray("hits");
        Type listType = new TypeToken<List<AlgoliaItem>>(){}.getType();
        final ArrayList<AlgoliaItem> itemList = new Gson().fromJson(hits, listType);

        Runnable thisRunnable = new Runnable() {
            public void run() {
                updateList(itemList);
            }
        };
        // Posting to the main looper makes updateList run on the UI thread, whichever thread
        // delivered the search result.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(thisRunnable);
    }
}
