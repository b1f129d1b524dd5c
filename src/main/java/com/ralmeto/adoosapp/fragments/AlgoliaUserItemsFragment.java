/*
 * Shows every listing posted by one user in a two-column staggered grid, with no ads, no
 * pull-to-refresh and no price limits. onCreate reads from the arguments the user id and whether
 * it is the numeric form, and buildSearchQuery filters on the matching attribute alone. Results
 * are parsed here rather than in the base class and handed to updateList on the main thread.
 */
package com.ralmeto.adoosapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.DisplayAdActivity;
import com.ralmeto.adoosapp.activities.DisplayMyAdVintageActivity;
import com.ralmeto.adoosapp.adapters.AlgoliaItemsAdapter;
import com.ralmeto.adoosapp.adapters.AlgoliaItemsNoHighlightAdapter;
import com.ralmeto.adoosapp.models.AlgoliaItem;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.algolia.search.saas.Query;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AlgoliaUserItemsFragment extends AlgoliaItemsFragment {

    /**
     * 30,000,000 m is 30,000 km, which is more than any distance between two points on Earth, so
     * location never limits the results.
     */
    public static final int DEFAULT_RADIUS = 30000000;
    public static final String BUNDLE_USERID = "user_id";
    public static final String BUNDLE_USERID_NUM = "user_id_num";

    /**
     * Filled from the arguments in onCreate and placed verbatim into the filter string.
     */
    private String userId = "";
    private boolean idNum = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getArguments().getString(BUNDLE_USERID);
        headerEnabled = getArguments().getBoolean("header_enabled", false);
        idNum = getArguments().getBoolean(BUNDLE_USERID_NUM, false);
    }

    @Override
    protected void setPriceParameters(){
        priceMin = 0;
        priceMax = Integer.MAX_VALUE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Pull-to-refresh is disabled, and any scroll listeners added to the list so far are
        // removed.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        swipeContainer.setEnabled(false);
        postListContainer.clearOnScrollListeners();
        return rootView;
    }

    /**
     * Both setColumns and getNumberOfColumns report 2, so the grid is fixed at two columns.
     */
    @Override
    protected void setColumns(){
        columns = 2;
    }

    public int getSearchRadiusInMeters() {
        return DEFAULT_RADIUS;
    }

    @Override
    protected Query buildSearchQuery(String query) {
        if (idNum) {
            return getBaseQuery().setFilters("User.id_num:" + userId);
        } else {
            return getBaseQuery().setFilters("User.id:" + userId);
        }
    }

    @Override
    protected AlgoliaItemsAdapter getAdapter() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Arrays.asList gives a fixed-size list, so no header can be added to it later. The views
        // are inflated with no parent, so they get default layout parameters.
        List<View> extraHeaders = Arrays.asList(inflater.inflate(R.layout.grid_toolbar_header, null, false),
                inflater.inflate(R.layout.grid_public_profile_alt_header, null, false));
        return new AlgoliaItemsNoHighlightAdapter(this, postList, postListContainer, extraHeaders);
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager(){
        return new StaggeredGridLayoutManager(getNumberOfColumns(), StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    public void searchResult(Query query, final JSONObject jsonResponse) {
        Log.d("AlgoliaUserItems", "Query: " + query.getQuery());
        pendingPageRequests--;
        try {
            // Logging only; a missing page field is caught here and parsing carries on.
            Log.d("AlgoliaUserItems", "Página: " + jsonResponse.get("page"));
            Log.d("AlgoliaUserItems", "Response: " + jsonResponse.toString(4));
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        JsonParser parser = new JsonParser();
        JsonObject jsonObject = (JsonObject) parser.parse(jsonResponse.toString());
        JsonArray jsonArrayItems = jsonObject.getAsJsonArray("hits");

        Type type = new TypeToken<List<AlgoliaItem>>(){}.getType();
        final ArrayList<AlgoliaItem> items = new Gson().fromJson(jsonArrayItems, type);
        Runnable updateListTask = new Runnable() {
            @Override
            public void run() {
                updateList(items);
            }
        };

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(updateListTask);
    }

    @Override
    protected void addItemsToPostList(List<AlgoliaItem> items) {
        postList.addAll(items);
    }

    @Override
    public void openPost(AlgoliaItem item, View sharedView) {
        if (item != null && item.getLongID() != null) {
            Log.e("POSTID", item.getLongID());
            Intent goToDisplayAd;
            if (item.getUser() != null && item.getUser().getUserID() != null && item.getUser().getUserID().equals(RalmetoLoginManager.INSTANCE.getUserLongID())) {
                goToDisplayAd = new Intent(getActivity(), DisplayMyAdVintageActivity.class);
            } else {
                goToDisplayAd = new Intent(getActivity(), DisplayAdActivity.class);
            }
            Log.d("USER", "openPostUserAlgoliaFragment");

            goToDisplayAd.putExtra("postId", item.getLongID());
            goToDisplayAd.putExtra("postPreload", item);
            startActivity(goToDisplayAd);
        }
    }

    @Override
    protected int getNumberOfColumns(){
        return 2;
    }

    @Override
    protected boolean showAds() {
        return false;
    }

}
