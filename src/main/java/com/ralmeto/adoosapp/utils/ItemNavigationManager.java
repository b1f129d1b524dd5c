package com.ralmeto.adoosapp.utils;

import com.algolia.search.saas.AlgoliaException;
import com.algolia.search.saas.Client;
import com.algolia.search.saas.CompletionHandler;
import com.algolia.search.saas.Index;
import com.algolia.search.saas.Query;
import com.google.gson.Gson;
import com.ralmeto.adoosapp.events.AlgoliaSearchResultsEvent;
import com.ralmeto.adoosapp.models.AlgoliaItem;
import com.ralmeto.adoosapp.models.Item;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The items the ad swiper moves through: a stack of lists, each with the search query that pages
 * in more of its items from the items index. setItems pushes a list, setLastList drops the top
 * one. Each page loaded posts an AlgoliaSearchResultsEvent.
 */
public class ItemNavigationManager {

    private static class ItemList {
        final ArrayList<Item> items;
        final Query query;
        int nextPage;

        ItemList(ArrayList<Item> items, Query query) {
            this.items = items;
            this.query = query;
        }
    }

    private final LinkedList<ItemList> lists = new LinkedList<>();
    private final Index index = new Client("YOUR_ALGOLIA_APP_ID", "YOUR_ALGOLIA_SEARCH_API_KEY").getIndex("ads");
    private boolean loading;

    public void setItems(ArrayList<Item> items, Query query) {
        lists.push(new ItemList(items, query));
    }

    /**
     * Drops the list on top, going back to the one before it.
     */
    public void setLastList() {
        if (!lists.isEmpty()) {
            lists.pop();
        }
    }

    public int getCount() {
        return lists.isEmpty() ? 0 : lists.peek().items.size();
    }

    /** The item at the position, or null. */
    public Item getItemAt(int position) {
        if (lists.isEmpty() || position < 0 || position >= lists.peek().items.size()) {
            return null;
        }
        return lists.peek().items.get(position);
    }

    /** The position of the item (by its id), or null. */
    public Integer indexOf(Item item) {
        return lists.isEmpty() || item == null ? null : indexIn(lists.peek().items, item);
    }

    private static Integer indexIn(ArrayList<Item> items, Item item) {
        for (int i = 0; i < items.size(); i++) {
            if (item.getLongID() != null && item.getLongID().equals(items.get(i).getLongID())) {
                return i;
            }
        }
        return null;
    }

    public Query getQuery() {
        return lists.isEmpty() ? null : lists.peek().query;
    }

    /**
     * Loads the next page of the current list's query; a page already loading is not asked twice.
     */
    public void requestMoreItems() {
        if (loading || lists.isEmpty() || lists.peek().query == null) {
            return;
        }
        final ItemList list = lists.peek();
        loading = true;
        list.query.setPage(list.nextPage);
        index.searchAsync(list.query, new CompletionHandler() {
            @Override
            public void requestCompleted(JSONObject content, AlgoliaException error) {
                loading = false;
                JSONArray hits = content == null ? null : content.optJSONArray("hits");
                if (error != null || hits == null) {
                    EventBus.getDefault().post(new AlgoliaSearchResultsEvent(false));
                    return;
                }
                Gson gson = new Gson();
                for (int i = 0; i < hits.length(); i++) {
                    AlgoliaItem item = gson.fromJson(hits.optJSONObject(i).toString(), AlgoliaItem.class);
                    if (indexIn(list.items, item) == null) {
                        list.items.add(item);
                    }
                }
                list.nextPage++;
                EventBus.getDefault().post(new AlgoliaSearchResultsEvent(true));
            }
        });
    }
}
