/*
 * Loads pages of items into a grid and moves header views (top wipables) and footer views (bottom
 * wipables) as the list scrolls, giving a parallax effect. Each scroll adds parallaxSpeed times dy
 * to a translation clamped between zero and the header height, and parallax applies it to both
 * view lists. Pages come from GET requests whose listeners hold the fragment weakly;
 * pendingPageRequests rises on each request and falls on each response or error. A first-page load
 * rewires the scroll listener, re-measures the header and may insert dummy header rows.
 */
package com.ralmeto.adoosapp.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.EndlessRecyclerScrollListener;
import com.ralmeto.adoosapp.adapters.MainV3PostGridAdapter;
import com.ralmeto.adoosapp.adapters.PostGridWithDistanceAdapter;
import com.ralmeto.adoosapp.interfaces.InternetRequester;
import com.ralmeto.adoosapp.models.RalmetoItem;
import com.ralmeto.adoosapp.utils.InternetConnectionManager;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParallaxItemsFragment extends ItemListQueryFragment{

    /**
     * Static, so every instance shares one value; it is reset to zero after each layout pass and
     * saved under the metrics key.
     */
    public static int clampedTranslation = 0;
    /**
     * Extra distance, in pixels, between the refresh spinner's start and end positions below the
     * header.
     */
    private static final int PROGRESS_VIEW_OFFSET_IN_PIXELS = 250;
    private List<View> topWipables = null;
    private List<View> bottomWipables = null;
    /**
     * Multiplier on each scroll delta; 2 moves the views twice as far as the list scrolls.
     */
    private int parallaxSpeed = 1;
    private int absoluteTranslation = 0;
    /**
     * Measured total height of the top views, or of the bottom views when the top ones measure
     * zero; it bounds the translation.
     */
    private int headerHeight;
    private int resize = 0;
    /**
     * Both flags are read only when the first page arrives, so they must be set before that
     * response.
     */
    protected boolean headerEnabled = false;
    protected boolean featured = false;

    public void setFeatured(boolean featured){
        this.featured = featured;
    }

    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        return view;
    }

    public void setTopWipableViews(List<View> wipables){
        this.topWipables = wipables;
    }

    public void setBottomWipableViews(List<View> wipables){
        this.bottomWipables = wipables;
    }

    public void setParallaxSpeed(int v){
        this.parallaxSpeed = v;
    }

    /**
     * Runs on restore and again on every first-page request, so it can add a listener more than
     * once; each copy removes itself on its first layout.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        setPostListListeners();

        postListContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // removeOnGlobalLayoutListener appeared in API 16; older devices need the
                    // deprecated name.
                    postListContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    postListContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                clampedTranslation = 0;

                // Measured after layout, because heights are zero before views are laid out.
                headerHeight = viewsTotalHeight(topWipables);

                if (headerHeight == 0){
                    headerHeight = viewsTotalHeight(bottomWipables);
                }

                // With a 300 px header the spinner starts at 300 and ends at 550, so it appears
                // below the header rather than under it.
                swipeContainer.setProgressViewOffset(false, headerHeight, headerHeight + PROGRESS_VIEW_OFFSET_IN_PIXELS);
                parallax();
            }
        });
    }

    public void setHeaderEnabled(boolean enabled) {
        this.headerEnabled = enabled;
    }

    /**
     * A null list yields 0 and null entries are skipped, so unset or partly set lists add nothing
     * to the height.
     */
    private int viewsTotalHeight(List<View> views){
        int height = 0;
        if (views != null){
            for (View v: views) {
                if (v != null) height += v.getHeight();
            }
        }
        return height;
    }

    public boolean isHeaderEnabled() {
        return headerEnabled;
    }


    @Override
    protected void requestPosts(final MainV3PostGridAdapter postListAdapter, List<RalmetoItem> postList, final int offsetToLoad) {
        // Requests are sent unless dontRequestByDefault is set while the fragment is hidden; in
        // that case the list is emptied and the loading indicators stop.
        if (!dontRequestByDefault || isVisible()) {
            if (offsetToLoad == 0) {
                // Loading the first page resets the scroll listener and translation through the
                // restore path.
                onViewStateRestored(null);
            }

            Log.e("Post request Url", getPostListRequestUrl(offsetToLoad));
            new RequestBuilder(Request.Method.GET, getPostListRequestUrl(offsetToLoad), new PostsRequestResponseListener(this, offsetToLoad), new PostsRequestErrorListener(this)).enqueue();

            // Counts requests in flight; onAfterPostsRetrieved and the error listener each
            // decrement it once.
            ++pendingPageRequests;
        } else {
            postList.clear();
            rootView.findViewById(R.id.mainv2_loadingcircle).setVisibility(View.GONE);
            swipeContainer.setRefreshing(false);
        }
    }

    /**
     * The counter drops before parsing, so a response without an items array still balances the
     * count before being reported as an error.
     */
    protected void onAfterPostsRetrieved(JSONObject response, int offsetToLoad) {
        --pendingPageRequests;
        JSONArray itemsJsonArray = null;
        try {
            itemsJsonArray = response.getJSONArray("items");
        } catch (JSONException e) {
            e.printStackTrace();
            swipeContainer.setRefreshing(false);
            onRequestError(new VolleyError(e));
            return;
        }
        Type type = new TypeToken<List<RalmetoItem>>() {
        }.getType();
        List<RalmetoItem> newItemsList = (ArrayList<RalmetoItem>) new Gson().fromJson(new JsonParser().parse(itemsJsonArray.toString()), type);
        this.addItemsToPostList(newItemsList, offsetToLoad);

        Log.e("scroll", "offset" + offsetToLoad + ", " + postList.size() + " posts");

        // Only the first page inserts header rows, and only when row 0 is not already a dummy, so
        // a refresh does not stack headers.
        if (offsetToLoad == 0) {
            if (postList.size() > 0 && !postList.get(0).isDummyItem()) {
                Log.e("Parallaxscroll", "insertando header en posición 0");

                RalmetoItem headerItem = new RalmetoItem();
                headerItem.setAsDummy();

                if (headerEnabled) {
                    postList.add(0, headerItem);
                }
                // Index 1 is relative to the list at that moment: items [A,B] give [H,F,A,B] with
                // both flags set, but [A,F,B] with only featured set.
                if (featured) {
                    RalmetoItem featuredHeaderItem = new RalmetoItem();
                    postList.add(1, featuredHeaderItem);
                }
            }
            toggleGrid(1);
            checkItemListIsEmpty();
        }
        postListAdapter.notifyDataSetChanged();

        // Offsets advance by minimumScrollItems regardless of how many items arrived: offset 0
        // with 20 gives 20.
        nextOffsetToLoad = offsetToLoad + minimumScrollItems;
        swipeContainer.setRefreshing(false);
    }

    /**
     * Hook for subclasses that must filter or reorder a page before it is appended.
     */
    protected void addItemsToPostList(List<RalmetoItem> items, int offsetToLoad){
        postList.addAll(items);
    }

    @Override
    protected MainV3PostGridAdapter getAdapter() {
        // The adapter is built over the shared postList, so changes to it show up after
        // notifyDataSetChanged.
        return new PostGridWithDistanceAdapter(ParallaxItemsFragment.this, postList, postListContainer, R.layout.grid_myitems_header, false);
    }

    @Override
    protected void setPostListListeners() {
        // Clearing first keeps a single scroll listener, since this method runs again on each
        // first-page load.
        postListContainer.clearOnScrollListeners();

        postListContainer.addOnScrollListener(new EndlessRecyclerScrollListener(minimumScrollItems) {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int headerHeight = viewsTotalHeight(topWipables);

                // Header 200 px, clamped 150, speed 1: dy 80 gives min(200, 230) = 200, then dy
                // -300 gives max(0, -100) = 0.
                clampedTranslation = Math.max(0, Math.min(headerHeight == 0 ? viewsTotalHeight(bottomWipables) : headerHeight, clampedTranslation + parallaxSpeed * dy));
                absoluteTranslation += parallaxSpeed * dy;
                parallax();
            }

            @Override
            public void onLoadMore(final int page, final int totalItemsCount) {

                // Without a connection the host activity must implement InternetRequester, or the
                // cast throws.
                if (!InternetConnectionManager.INSTANCE.isThereConnection()){
                    ((InternetRequester)getActivity()).onConnectionLost();
                } else {
                    Log.e("ParallaxScroll", "cargando offset.: " + nextOffsetToLoad);
                    // Triggered only when new data needs to be appended to the list
                    requestPosts(postListAdapter, postList, nextOffsetToLoad);
                }
            }
        });
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

        // Stores the shared translation so a restored state can read it back under the metrics
        // key.
        savedInstanceState.putInt("metrics", ParallaxItemsFragment.clampedTranslation);

    }

    private void parallax(){
        // resize mirrors clampedTranslation but never falls below zero.
        if (clampedTranslation < 0) resize = 0; else resize = clampedTranslation;
        if(topWipables != null) {
            for (View v : topWipables) {
                if (v != null) {
                    // With a translation of 100, top views rise by 100 while bottom views drop by
                    // 200.
                    v.setTranslationY(-resize);
                }
            }
        }
        if (bottomWipables != null){
            for (View v : bottomWipables){
                if (v != null){
                    v.setTranslationY(clampedTranslation*2);
                }
            }
        }
    }

    /**
     * Static nested classes with weak references keep a queued request from holding the fragment;
     * if it has been collected, the result is dropped.
     */
    private static class PostsRequestResponseListener implements com.android.volley.Response.Listener<JSONObject>{
        private final WeakReference<Fragment> fragmentWeakReference;
        private int offsetToLoad;

        public PostsRequestResponseListener(Fragment fragment, int offsetToLoad){
            this.fragmentWeakReference = new WeakReference<>(fragment);
            this.offsetToLoad = offsetToLoad;
        }

        @Override
        public void onResponse(JSONObject response) {
            ParallaxItemsFragment fragment = (ParallaxItemsFragment)fragmentWeakReference.get();
            if (fragment != null) {
                fragment.onAfterPostsRetrieved(response, offsetToLoad);
            }
        }
    }

    private static class PostsRequestErrorListener implements Response.ErrorListener{
        private final WeakReference<Fragment> fragmentWeakReference;

        public PostsRequestErrorListener(Fragment fragment){
            this.fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            ParallaxItemsFragment fragment = (ParallaxItemsFragment)fragmentWeakReference.get();
            if (fragment != null) {
                 // Balances the increment made in requestPosts before the error is handed over.
                 --fragment.pendingPageRequests;
                fragment.onRequestError(error);
            }
        }
    }


}
