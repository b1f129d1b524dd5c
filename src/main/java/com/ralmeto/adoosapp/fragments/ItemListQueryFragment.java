/*
 * Abstract base fragment that pages a server list of items into a staggered grid, with
 * pull-to-refresh and endless scrolling. onCreateView finds the views and calls loadMainPostList,
 * which resets the list and offset, rebuilds layout manager, decoration and adapter, and requests
 * offset 0; the scroll listener then requests each further page at nextOffsetToLoad. Each request
 * URL is built from queryURL and queryParams plus offset and limit, and static listeners holding
 * weak references parse the "items" array, append it, advance the offset and update the views.
 * pendingPageRequests counts requests in flight so a pull-to-refresh is ignored while a page is
 * still loading.
 */
package com.ralmeto.adoosapp.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.DisplayAdActivity;
import com.ralmeto.adoosapp.activities.DisplayMyAdVintageActivity;
import com.ralmeto.adoosapp.adapters.EndlessRecyclerScrollListener;
import com.ralmeto.adoosapp.adapters.MainV3PostGridAdapter;
import com.ralmeto.adoosapp.interfaces.InternetRequester;
import com.ralmeto.adoosapp.interfaces.ResetFiltersListener;
import com.ralmeto.adoosapp.models.RalmetoItem;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.InternetConnectionManager;
import com.ralmeto.adoosapp.utils.UnitConverter;
import com.ralmeto.adoosapp.views.ItemOffsetDecoration;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a list of items matching a query filter.
 */
public abstract class ItemListQueryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Option for toggleGrid that shows the grid and hides the loading circle; any other value does
     * the reverse.
     */
    public static final int TOGGLE_GRID_SHOW = 1;
    public static final String TAG = "staggeredHome";

    protected RecyclerView.ItemDecoration itemsDecoration;
    protected List<RalmetoItem> postList;
    protected MainV3PostGridAdapter postListAdapter;
    protected SwipeRefreshLayout swipeContainer;
    protected RecyclerView postListContainer;
    protected View servErrorView, loadingCircle;
    /**
     * Page size, set in onCreateView to initialPostLoad times the grid column count; it is the
     * request limit, the scroll listener's threshold and the step added to nextOffsetToLoad, e.g.
     * 10 times 2 columns gives 20, so offsets 0, 20, 40.
     */
    protected int minimumScrollItems;
    /**
     * Reset to 0 by loadMainPostList and advanced only by a successful response.
     */
    protected int nextOffsetToLoad = 0;
    /**
     * When true, requestPosts sends nothing while the fragment is not visible; setUserVisibleHint
     * clears it and loads the list once the fragment becomes visible.
     */
    protected boolean dontRequestByDefault = false;
    /**
     * Raised once per enqueued request and lowered once in each response or error callback;
     * onRefresh reloads only when it is zero or below.
     */
    protected int pendingPageRequests = 0;
    protected ViewStub emptyView;
    /**
     * loadMainPostList assigns this from the grid column resource each time it runs, replacing any
     * value given to setColumns.
     */
    protected int columns;
    protected View rootView;
    protected String emptyMessage = "";
    /**
     * Offset and limit are written into this map on every request; setQueryParams stores the
     * caller's map itself, so those keys end up in the caller's map too.
     */
    protected Map<String, String> queryParams = new HashMap<>();
    protected String queryURL = "";
    protected boolean loadMoreInitialPosts = true;
    private StaggeredGridLayoutManager layoutManager;
    private ResetFiltersListener resetListener;

    public void setEmptyMessage(String emptyMessage) {
        this.emptyMessage = emptyMessage;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setDontRequestByDefault(boolean dontRequestByDefault) {
        this.dontRequestByDefault = dontRequestByDefault;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Takes the span count from the resource again so a configuration change can change the
        // column count; layoutManager is only set once loadMainPostList has run.
        layoutManager.setSpanCount(getResources().getInteger(R.integer.mainv2_postlist_gridcolumns));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreateView(inflater, container, savedInstanceState);
        //Inflar el layout
        rootView = inflater.inflate(R.layout.fragment_categoryadsv3, container, false);


        // A ViewStub's layout can only be swapped before it is inflated, so a custom empty message
        // has to be set before onCreateView runs.
        emptyView = (ViewStub) rootView.findViewById(R.id.empty_items_list);
        if (!TextUtils.isEmpty(emptyMessage))
            emptyView.setLayoutResource(R.layout.fragment_show_message);
        servErrorView = rootView.findViewById(R.id.server_error_message_view);
        servErrorView.setVisibility(View.GONE);
        loadingCircle = rootView.findViewById(R.id.mainv2_loadingcircle);
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipeContainer.setOnRefreshListener(this);
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(R.color.theme_dark);
        postListContainer = (RecyclerView) rootView.findViewById(R.id.mainv2_postlist_container);

        // Computed before loadMainPostList because the first request's limit and the scroll
        // listener's threshold both read it.
        minimumScrollItems = getResources().getInteger(R.integer.initialPostLoad) * getResources().getInteger(R.integer.mainv2_postlist_gridcolumns);
        loadMainPostList();

        // Casts the host activity to InternetRequester, so an activity without that interface
        // throws ClassCastException here when there is no connection.
        if (!InternetConnectionManager.INSTANCE.isThereConnection())
            ((InternetRequester) getActivity()).onConnectionLost();

        postListAdapter.notifyDataSetChanged();

        return rootView;
    }

    public void setQueryParams(Map<String, String> queryParams) {
        this.queryParams = queryParams;
    }

    @Override
    public void onDestroy() {

        // Stops the swipe spinner so it is not left running when the fragment is destroyed.
        swipeContainer.setRefreshing(false);
        super.onDestroy();
    }

    public List<RalmetoItem> getPostList() {

        return postList;
    }

    /**
     * Carga la primera lista de publicaciones realizando una consulta al servidor
     */
    public void loadMainPostList() {

        // A fresh list replaces the old one, so the adapter is rebuilt below around the new list
        // instead of reusing the old adapter.
        postList = new ArrayList<>();
        nextOffsetToLoad = 0;
        postListContainer.setHasFixedSize(true);

        //Preparar panel de listas
        columns = getResources().getInteger(R.integer.mainv2_postlist_gridcolumns);

        layoutManager = new StaggeredGridLayoutManager
                (columns, StaggeredGridLayoutManager.VERTICAL);
        // Removes the decoration added by an earlier load so repeated reloads do not stack the
        // spacing.
        if (itemsDecoration != null)
            postListContainer.removeItemDecoration(itemsDecoration);
        postListContainer.addItemDecoration(getItemDecoration());
        postListContainer.setLayoutManager(layoutManager);
        // Must follow the list reset, because getAdapter passes the current postList to the new
        // adapter.
        postListAdapter = getAdapter();

        postListContainer.setAdapter(postListAdapter);
        //Listener para hacer el infiniteScroll
        setPostListListeners();
        // Shows the swipe spinner only when the loading circle is not already shown, so the two
        // indicators never both show for one load.
        if (loadingCircle.getVisibility() != View.VISIBLE) {
            swipeContainer.setRefreshing(true);
        }
        requestPosts(postListAdapter, postList, 0);
    }

    protected RecyclerView.ItemDecoration getItemDecoration() {
        //Set item decoration for the recyclerView
        int spacing = UnitConverter.dpToPx(2);
        itemsDecoration = new ItemOffsetDecoration(spacing, 0);
        return itemsDecoration;
    }

    /**
     * Highlighted items take one column, milestones take the full span, and anything else,
     * including an out-of-range position or an empty list, takes one; with two columns a milestone
     * returns 2.
     */
    public int getColumnSpanFromItem(int position) {
        if (postList != null && !postList.isEmpty() && (position < postList.size())) {
            if (postList.get(position).isHighlight()) {
                return 1;
            } else if (postList.get(position).isMilestone()) {
                return ((StaggeredGridLayoutManager) postListContainer.getLayoutManager()).getSpanCount();
            }
        }
        return 1;
    }

    protected MainV3PostGridAdapter getAdapter() {
        return new MainV3PostGridAdapter(this, postList, postListContainer);
    }

    /**
     * Realiza la petición al servidor de items, utilizando el offset proporcionado,
     * y procesa la respuesta
     */
    protected void requestPosts(MainV3PostGridAdapter adapter, final List<RalmetoItem> list, int offset) {
        // A deferred fragment that is not visible empties the given list and hides both indicators
        // without sending a request or touching pendingPageRequests.
        if (dontRequestByDefault && !isVisible()) {
            list.clear();
            loadingCircle.setVisibility(View.GONE);
            swipeContainer.setRefreshing(false);
        } else {
            String url = getPostListRequestUrl(offset);
            Log.e("Post request Url", url);
            RequestBuilder posts = new RequestBuilder(Request.Method.GET, url, new PostsRequestResponseListener(this, offset), new PostsRequestErrorListener(this));
            posts.enqueue();
            // Counted only after enqueueing; the matching decrement happens in whichever listener
            // callback runs.
            pendingPageRequests++;
        }
    }

    /**
     * Añade la lista de items proporcionada a la lista actual.
     */
    protected void addItemsToPostList(List<RalmetoItem> list, ArrayList<RalmetoItem> toAdd) {
        list.addAll(toAdd);
    }

    /**
     * Errors without a server response leave networkResponse null, the NullPointerException is
     * caught and the status stays 0; only a 500 shows the server error screen, and any other
     * failure just stops the indicators.
     */
    protected void onRequestError(VolleyError error) {
        int statusCode = 0;
        VolleyLog.d(TAG, "Error: " + error.getMessage());
        try {
            statusCode = error.networkResponse.statusCode;
        } catch (NullPointerException e) {
            Log.e(TAG, "onErrorResponse no devolvió statusCode, no se puede identificar el error en la request");
        }

        loadingCircle.setVisibility(View.GONE);
        swipeContainer.setRefreshing(false);
        if (statusCode == 500) prepareAndShowServerErrorScreen();
    }

    /**
     * Fills the error view with a retry button that hides it and reloads from offset 0;
     * getResources throws IllegalStateException when the fragment is not attached, which is caught
     * here.
     */
    protected void prepareAndShowServerErrorScreen() {
        try {
            servErrorView.setVisibility(View.VISIBLE);
            ((TextView) servErrorView.findViewById(R.id.message)).setText(getResources().getString(R.string.M62RV3));
            Button actionButton = (Button) servErrorView.findViewById(R.id.button);
            actionButton.setText(getResources().getString(R.string.M5MOS9));
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    servErrorView.setVisibility(View.GONE);
                    loadMainPostList();
                }
            });
        } catch (IllegalStateException e) {

            e.printStackTrace();
        }
    }

    private boolean hasEmptyMessage() {
        return !emptyMessage.isEmpty();
    }

    /**
     * Empty list with a message shows that message with its button hidden; empty list without one
     * shows the no-results view, with a reset button only if a reset listener is set; a non-empty
     * list hides the empty view.
     */
    protected void checkItemListIsEmpty() {
        if (postList.isEmpty()) {
            if (hasEmptyMessage()) {
                emptyView.setLayoutResource(R.layout.fragment_show_message);
                // Making the stub visible inflates it the first time, after which its inflated
                // root is found under the R.id.empty_inflated id.
                emptyView.setVisibility(View.VISIBLE);
                View resultView = rootView.findViewById(R.id.empty_inflated);
                ((TextView) resultView.findViewById(R.id.message)).setText(emptyMessage);
                resultView.findViewById(R.id.button).setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                if (resetListener != null) {
                    rootView.findViewById(R.id.no_results_reset).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.no_results_reset).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resetListener.resetFilters();
                        }
                    });
                } else {
                    rootView.findViewById(R.id.no_results_reset).setVisibility(View.GONE);
                }
                Log.e("Empty View", "VISIBLE");
            }
        } else {
            emptyView.setVisibility(View.GONE);
            Log.e("Empty View", "GONE");
        }
    }

    @Override
    public void onRefresh() {
        //No se recarga si se está cargando la siguiente página
        if (pendingPageRequests <= 0) {
            if (!InternetConnectionManager.INSTANCE.isThereConnection()) {
                ((InternetRequester) getActivity()).onConnectionLost();
            } else {
                loadMainPostList();
            }
        }
    }

    /**
     * A negative offset is sent as 0; offset 40 with a page size of 20 adds offset=40 and limit=20
     * to queryParams before the URL is built.
     */
    protected String getPostListRequestUrl(int offset) {
        if (offset >= 0)
            queryParams.put("offset", String.valueOf(offset));
        else
            queryParams.put("offset", String.valueOf(0));
        queryParams.put("limit", String.valueOf(minimumScrollItems));


        return RalmetoUrls.INSTANCE.loadParams(queryURL, queryParams);
    }

    protected void setPostListListeners() {
        //EndlessScrollListener para el RecyclerView
        postListContainer.clearOnScrollListeners();
        postListContainer.addOnScrollListener(new EndlessRecyclerScrollListener(minimumScrollItems) {

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!InternetConnectionManager.INSTANCE.isThereConnection()) {
                    ((InternetRequester) getActivity()).onConnectionLost();
                } else {
                    //Se llegó al final de la lista: cargar la siguiente página
                    Log.e("scroll", "cargando offset.: " + nextOffsetToLoad);
                    requestPosts(postListAdapter, postList, nextOffsetToLoad);
                }
            }
        });
    }

    /**
     * Permite alternar entre el círculo de carga o los elementos del grid
     *
     * @param option TOGGLE_GRID_SHOW muestra el grid; cualquier otro valor muestra la carga
     */
    protected void toggleGrid(int option) {
        switch (option) {
            case TOGGLE_GRID_SHOW:
                loadingCircle.setVisibility(View.GONE);
                postListContainer.setVisibility(View.VISIBLE);
                break;
            default:
                loadingCircle.setVisibility(View.VISIBLE);
                postListContainer.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Abre la publicación correspondiente al objeto proporcionado
     */
    public void openPost(RalmetoItem item) {
        // Does nothing for a null item or one without a long id.
        if (item != null && item.getLongID() != null) {
            Log.e("POSTID", item.getLongID());
            Intent intent;
            // The owner's screen opens when the item's user id equals the logged-in user's long
            // id; any other item, or one with no user, opens the public display screen.
            if (item.getUser() != null && item.getUser().getUserID().equals(RalmetoLoginManager.INSTANCE.getUserLongID())) {
                intent = new Intent(getActivity(),
                        DisplayMyAdVintageActivity.class);
            } else {
                intent = new Intent(getActivity(),
                        DisplayAdActivity.class);
            }

            // you can pass data to next activity
            // by using putExtra() method
            intent.putExtra("postId", item.getLongID());
            intent.putExtra("postPreload", item);

            startActivity(intent);
        }
    }

    public void setResetListener(ResetFiltersListener resetListener) {
        this.resetListener = resetListener;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible() is true only once the view is attached and shown, so the views used here
        // already exist; clearing the flag makes this deferred load happen once.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisible()) {
            if (dontRequestByDefault) {
                dontRequestByDefault = false;
                loadingCircle.setVisibility(View.VISIBLE);
                loadMainPostList();
            }
        }
    }

    /**
     * Holds the fragment weakly so a pending request does not keep a destroyed fragment alive;
     * once it is collected the callback does nothing.
     */
    private static class PostsRequestErrorListener implements Response.ErrorListener {
        private final WeakReference<Fragment> fragmentWeakReference;

        public PostsRequestErrorListener(Fragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // The cast relies on the constructor always receiving an ItemListQueryFragment, which
            // requestPosts passes as this.
            ItemListQueryFragment fragment = (ItemListQueryFragment) fragmentWeakReference.get();
            if (fragment != null) {
                fragment.pendingPageRequests--;
                fragment.onRequestError(error);
            }
        }
    }

    private static class PostsRequestResponseListener implements Response.Listener<JSONObject> {
        private final WeakReference<Fragment> fragmentWeakReference;
        /**
         * Offset this request was made for; 0 marks the first page.
         */
        private int offsetToLoad;

        public PostsRequestResponseListener(Fragment fragment, int offsetToLoad) {
            fragmentWeakReference = new WeakReference<>(fragment);
            this.offsetToLoad = offsetToLoad;
        }

        @Override
        public void onResponse(JSONObject response) {
            ItemListQueryFragment fragment = (ItemListQueryFragment) fragmentWeakReference.get();
            if (fragment != null) {
                // Lowered before parsing, so the early return on a bad response still leaves the
                // counter balanced.
                fragment.pendingPageRequests--;
                JSONArray arr = null;
                try {
                    // A response without an "items" array is handled as a failed request, leaving
                    // the list and the offset unchanged.
                    arr = response.getJSONArray("items");
                } catch (JSONException e) {
                    e.printStackTrace();
                    fragment.onRequestError(new VolleyError(e));
                    return;
                }

                //Get the JSON array into a list
                Type type = new TypeToken<List<RalmetoItem>>() {
                }.getType();
                // Gson turns the JSON array into RalmetoItem objects, which are then appended
                // through addItemsToPostList so subclasses can change how pages are merged.
                ArrayList<RalmetoItem> list = (ArrayList<RalmetoItem>) new Gson().fromJson(new JsonParser().parse(arr.toString()), type);

                //Añadir a la lista actual
                fragment.addItemsToPostList(fragment.postList, list);
                Log.e("scroll", "offset" + offsetToLoad + ", " + fragment.postList.size() + " posts");
                // Only the first page swaps the loading circle for the grid and checks for an
                // empty result; every page refreshes the adapter.
                fragment.postListAdapter.notifyDataSetChanged();
                if (offsetToLoad == 0) {
                    //Si es la primera página
                    fragment.toggleGrid(TOGGLE_GRID_SHOW);
                    fragment.checkItemListIsEmpty();
                }
                // Advances by the page size whatever the number of items returned, so a first page
                // of 20 moves the next offset from 0 to 20.
                fragment.nextOffsetToLoad += fragment.minimumScrollItems;
                fragment.swipeContainer.setRefreshing(false);
            }
        }
    }
}
