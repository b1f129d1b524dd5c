/*
 * Shows the user's purchases in a swipe-to-refresh grid and opens an order-status screen for a
 * tapped purchase. onCreateView finds the views and calls loadMainPostList, which builds a new
 * postList, layout manager and adapter, then calls requestPosts with offset 0. requestPosts parses
 * a JSON literal into Purchase objects with Gson and keeps either only the "completed" ones or
 * only the others, depending on the BUNDLE_SHOW_COMPLETED_ONLY argument. At offset 0 it then shows
 * the grid and, when nothing matched, the empty view. onCreateView must run before
 * loadMainPostList, onRefresh or the load path in setUserVisibleHint, because they all use the
 * views it assigns.
 */
package com.ralmeto.adoosapp.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.DisplayOrderStatusActivity;
import com.ralmeto.adoosapp.activities.MainActivity;
import com.ralmeto.adoosapp.adapters.MyPurchasesAdapter;
import com.ralmeto.adoosapp.interfaces.InternetRequester;
import com.ralmeto.adoosapp.interfaces.ResetFiltersListener;
import com.ralmeto.adoosapp.models.Purchase;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.utils.InternetConnectionManager;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses can change the adapter, the span of each item, the list listeners and the request URL
 * by overriding getAdapter, getColumnSpanFromItem, setPostListListeners and getPostListRequestUrl.
 * The fragment acts as its own swipe-refresh listener.
 */
@Deprecated
public class MyPurchasesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = "staggeredHome";
    /**
     * Argument key read in requestPosts through getArguments(). True keeps only purchases whose
     * status equals "completed"; false, or a missing key, keeps all the others. The fragment needs
     * an arguments Bundle, because getArguments() returns null without one.
     */
    public static final String BUNDLE_SHOW_COMPLETED_ONLY = "completedPurchasesOnly";

    /**
     * Mode value for toggleGrid; any other value shows the loading circle instead of the list.
     */
    public static final int TOGGLE_GRID_SHOW = 1;

    private GridLayoutManager layoutManager;
    private ResetFiltersListener resetListener;
    protected View rootView;
    protected View servErrorView;
    protected List<Purchase> postList;
    protected RecyclerView postListContainer;
    protected MyPurchasesAdapter purchasesAdapter;
    protected ViewStub emptyView;
    protected SwipeRefreshLayout swipeContainer;
    /**
     * The initialPostLoad resource times the grid column count, sent as "limit" by
     * getPostListRequestUrl; for example, 5 initial rows and 2 columns give a limit of 10.
     */
    protected int minimumScrollItems;
    protected int columns;
    protected int nextOffsetToLoad = 0;
    /**
     * While true and the fragment is not visible, requestPosts empties the list and stops the
     * spinners instead of loading; setUserVisibleHint clears it when the fragment is shown.
     */
    protected boolean dontRequestByDefault = false;
    protected int pendingPageRequests = 0; // indica cuantas peticiones de paginas hay siendo cargadas.
    protected String emptyMessage = "";
    /**
     * getPostListRequestUrl combines these two, writing "offset" and "limit" into this map in
     * place.
     */
    protected Map<String, String> queryParams = new HashMap<>();
    protected String queryURL = "";
    protected boolean loadMoreInitialPosts = true;

    //Default query url
    public MyPurchasesFragment(){
        // The default URL comes from RalmetoUrls with an empty argument and stays until
        // setQueryURL replaces it.
        queryURL = (RalmetoUrls.INSTANCE.getItemsUrl(""));
        loadMoreInitialPosts = false;
    }

    //Use this for changing the empty message for the list
    public void setEmptyMessage(String message){
        // Must be called before onCreateView: that method and onViewCreated pick the empty-view
        // layout from it, and checkItemListIsEmpty shows this text and hides the button when it is
        // non-empty.
        emptyMessage = message;
    }

    public void setColumns(int columns){
        this.columns = columns;
    }

    //Set this if you don't want the fragment to load his data when it becomes visible
    public void setDontRequestByDefault(boolean request){
        dontRequestByDefault = request;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-reads the column count, which may differ per orientation, and applies it to the
        // current layout manager; layoutManager exists only after loadMainPostList has run.
        layoutManager.setSpanCount(getResources().getInteger(R.integer.mainv2_postlist_gridcolumns));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*
         * Inflate staggered list
         */
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.fragment_myads, container, false);

        /*
         * Inflate empty view
         */
        emptyView = (ViewStub) rootView.findViewById(R.id.empty_items_list);
        // A ViewStub's layout can only be set before it is inflated, so the choice is made here,
        // before the first request can inflate it.
        if(!TextUtils.isEmpty(emptyMessage))
            emptyView.setLayoutResource(R.layout.fragment_show_message);
        /*
         * Inflate error server view
         */
        servErrorView = rootView.findViewById(R.id.server_error_message_view);
        // Stays hidden until onRequestError sees an HTTP 500.
        servErrorView.setVisibility(View.GONE);

        /*
         * Initialize swipe container
         */
        swipeContainer = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh);
        // A swipe gesture calls onRefresh on this fragment.
        swipeContainer.setOnRefreshListener(this);
        swipeContainer.setColorSchemeResources(R.color.theme_dark);

        /*
         * Prepare Purchase list.
         */
        postListContainer = (RecyclerView)rootView.findViewById(R.id.mainv2_postlist_container);

        //Minimum amount of items necessary for enabling scroll loading
        minimumScrollItems = getResources().getInteger(R.integer.initialPostLoad) *
                             getResources().getInteger(R.integer.mainv2_postlist_gridcolumns);

        // The adapter is created inside this call, so the notifyDataSetChanged below depends on it
        // having run first.
        loadMainPostList();

        /*
         * If there is no connection, switch to No Connection Screen.
         */
        if(!InternetConnectionManager.INSTANCE.isThereConnection()){
            ((InternetRequester)getActivity()).onConnectionLost();
        } else if(loadMoreInitialPosts) {
        }
        purchasesAdapter.notifyDataSetChanged();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a custom message the empty view uses the no-ads layout, whose no_ads_button
        // checkItemListIsEmpty wires to MainActivity.
        if(!hasEmptyMessage())
            emptyView.setLayoutResource(R.layout.no_ads_of_mine_layout);
    }

    /**
     * Cambia la query a realizar en la request
     * @param map Mapa con la query
     */
    public void setQueryParams (Map<String, String> map){
        // The caller's map is kept by reference, so the "offset" and "limit" entries that
        // getPostListRequestUrl puts into it show up in that same map.
        queryParams = map;
    }

    /**
     * Cambia el url de la request
     * @param url Url a usar en la request
     */
    public void setQueryURL (String url){
        queryURL = url;
    }

    @Override
    public void onRefresh() {

        //Si hay peticiones de páginas en curso no realiza la petición de refresh
        if(pendingPageRequests <= 0) {
            // The hosting activity must implement InternetRequester, or this cast throws
            // ClassCastException.
            if (!InternetConnectionManager.INSTANCE.isThereConnection()) {
                ((InternetRequester) getActivity()).onConnectionLost();
            } else {
                loadMainPostList();
            }
        }
    }

    @Override
    public void onDestroy() {
        /*
         * Disable the loading animation from the swipe container.
         */
        swipeContainer.setRefreshing(false);
        // Stops the refresh animation before the fragment is torn down so it does not stay
        // running.
        super.onDestroy();
    }

    public List<Purchase> getPostList(){
        return postList;
    }

    /**
     * Each call discards the previous list, layout manager and adapter and starts again from
     * offset 0, so a refresh replaces the items instead of appending to them.
     */
    public void loadMainPostList(){

        /*
         * Prepare grid layout.
         */
        postList = new ArrayList<>();
        postListContainer.setHasFixedSize(true);
        columns = getResources().getInteger(R.integer.mainv2_postlist_gridcolumns);
        // The extra layout space asks the grid to lay out rows beyond the visible area, so nearby
        // rows are ready before they scroll into view.
        layoutManager = new GridLayoutManager(getActivity(), columns, GridLayoutManager.VERTICAL, false){

            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 1500; // Extra layout space
            }

        };
        // Each position's span comes from getColumnSpanFromItem; with the default, which equals
        // the column count, every item fills a whole row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return getColumnSpanFromItem(position);
            }
        });

        postListContainer.setLayoutManager(layoutManager);

        //Prepare the adapter.
        purchasesAdapter = getAdapter();
        postListContainer.setAdapter(purchasesAdapter);

        //Set post click event and load more posts when scrolled.
        this.setPostListListeners();

        //Initial request, load the initial N posts
        swipeContainer.setRefreshing(true);
        // Offset 0 is what makes requestPosts show the grid and run the empty check.
        requestPosts(purchasesAdapter, postList, 0);
    }

    public int getColumnSpanFromItem(int position){ //By default every item spans all the columns
        // With 2 columns, each item gets span 2, so the grid shows one item per row.
        return getResources().getInteger(R.integer.mainv2_postlist_gridcolumns);
    }

    protected MyPurchasesAdapter getAdapter(){
        return new MyPurchasesAdapter(this, postList, postListContainer);
    }

    /**
     * Returns a new list and leaves the input unchanged. The status must match "completed"
     * exactly, and a null status throws NullPointerException. Of the four parsed entries, one is
     * "completed", so true keeps one and false keeps three.
     */
    List<Purchase> filterPurchases(List<Purchase> purchases, boolean shouldAddCompleted){
        List<Purchase> customPurchases = new ArrayList<>();
        if(shouldAddCompleted) {
            for (Purchase atPurchase : purchases) {
                if(atPurchase.getStatus().equals("completed"))
                    customPurchases.add(atPurchase);
            }

        } else {
            for (Purchase atPurchases : purchases){
                if(!atPurchases.getStatus().equals("completed"))
                    customPurchases.add(atPurchases);
            }
        }
        return customPurchases;
    }

    protected void requestPosts(final MyPurchasesAdapter adapter, final List<Purchase> adList, final int offset){

        // Deferred and hidden: nothing is loaded until setUserVisibleHint clears the flag and
        // calls loadMainPostList.
        if(dontRequestByDefault && !isVisible()){
            adList.clear();
            rootView.findViewById(R.id.mainv2_loadingcircle).setVisibility(View.GONE);
            swipeContainer.setRefreshing(false);
        } else {

            Log.e("Post request Url", queryURL);

            JSONArray jsonItemsArray;
            ArrayList<Purchase> purchases;

            /*
             * Read the Json string and transform to Object array list.
             */
            try {

                // The literal's "purchases" array holds four objects; Gson maps each object's
                // fields onto Purchase by name.
                jsonItemsArray = new JSONObject(
                        "{\n" +
                        "  \"purchases\": [\n" +
                        "    {\n" +
                        "      \"id\": \"2342346\",\n" +
                        "      \"title\": \"Optiplex 780\",\n" +
                        "      \"photoURL\": \"http:\\/\\/img.example\\/50c5b23e661543e42d3db0e2c657532b-1-3.jpg\",\n" +
                        "      \"status\": \"completed\",\n" +
                        "      \"itemPrice\": \"$250.00\",\n" +
                        "      \"shippingFee\": \"$15.00\",\n" +
                        "      \"totalToPay\": \"$265.00\",\n" +
                        "      \"buyerName\": \"Carlos Ejemplo\",\n" +
                        "      \"buyerAddress\": \"1 Example St Springfield 00000\",\n" +
                        "      \"sellerName\": \"Marta Prueba\",\n" +
                        "      \"sellerPhotoURL\": \"https://photos.example/seller-1.jpg\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"id\": \"768678\",\n" +
                        "      \"title\": \"Lg g3\",\n" +
                        "      \"photoURL\": \"http:\\/\\/img.example\\/9227d2b1392be173d1b833c61835cecc-1-3.jpg\",\n" +
                        "      \"status\": \"awaitingShipping\",\n" +
                        "      \"itemPrice\": \"$50.00\",\n" +
                        "      \"shippingFee\": \"$5.00\",\n" +
                        "      \"totalToPay\": \"$55.00\",\n" +
                        "      \"buyerName\": \"Carlos Ejemplo\",\n" +
                        "      \"buyerAddress\": \"1 Example St Springfield 00000\",\n" +
                        "      \"sellerName\": \"Luis Demo\",\n" +
                        "      \"sellerPhotoURL\": \"http://photos.example/seller-2.jpg\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"id\": \"908997\",\n" +
                        "      \"title\": \"Flash NIKON SB-700\",\n" +
                        "      \"photoURL\": \"http:\\/\\/img.example\\/3d44f0db9c2d317b7840d3b6ee791b84-1-3.jpg\",\n" +
                        "      \"status\": \"awaitingShipping\",\n" +
                        "      \"itemPrice\": \"$200.00\",\n" +
                        "      \"shippingFee\": \"$10.00\",\n" +
                        "      \"totalToPay\": \"$210.00\",\n" +
                        "      \"buyerName\": \"Carlos Ejemplo\",\n" +
                        "      \"buyerAddress\": \"1 Example St Springfield 00000\",\n" +
                        "      \"sellerName\": \"Ana Muestra\",\n" +
                        "      \"sellerPhotoURL\": \"https://photos.example/seller-3.jpg\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"id\": \"456477\",\n" +
                        "      \"title\": \"Mochila original kitty\",\n" +
                        "      \"photoURL\": \"http:\\/\\/img.example\\/4126f7e0a8aa282e5e2f9fb9e52ca5ff-1-3.jpg\",\n" +
                        "      \"status\": \"awaitingRating\",\n" +
                        "      \"itemPrice\": \"$400.00\",\n" +
                        "      \"shippingFee\": \"$15.00\",\n" +
                        "      \"totalToPay\": \"$415.00\",\n" +
                        "      \"buyerName\": \"Carlos Ejemplo\",\n" +
                        "      \"buyerAddress\": \"1 Example St Springfield 00000\",\n" +
                        "      \"sellerName\": \"Pedro Modelo\",\n" +
                        "      \"sellerPhotoURL\": \"https://photos.example/seller-4.jpg\"\n" +
                        "    }\n" +
                        "  ]\n" +
                        "}")
                        .getJSONArray("purchases");
            } catch (JSONException e1) {
                e1.printStackTrace();
                // Returns before anything is added to the list or the grid is shown.
                Toast.makeText(getActivity(), "*Error al leer JSON*", Toast.LENGTH_LONG).show();

                return;
            }

            // The anonymous TypeToken subclass keeps the generic type List<Purchase>, which
            // erasure would otherwise lose, so Gson builds Purchase elements.
            Type listType = new TypeToken<List<Purchase>>(){}.getType();
            purchases = new Gson().fromJson(jsonItemsArray.toString(), listType);

            // Appends to adList; because loadMainPostList passes a fresh list, a reload ends up
            // with only the new results.
            adList.addAll(filterPurchases(purchases, getArguments().getBoolean(BUNDLE_SHOW_COMPLETED_ONLY, false)));

            if (offset == 0) { // Si se esta cargando el grid del comienzo, se muestra y se chequea si esta vacio
                toggleGrid(TOGGLE_GRID_SHOW);
                adapter.notifyDataSetChanged();
                checkItemListIsEmpty();
            }

            swipeContainer.setRefreshing(false);

        }
    }

    /**
     * Only an HTTP 500 shows the server error screen; other codes are just logged.
     */
    protected void onRequestError(VolleyError error){
        /*
         * Verify which HTTP error happened.
         */
        VolleyLog.d(TAG, "Error: " + error.getMessage());

        /*
         * If error is 500 then Server Error.
         */
        int statusCode = 0;
        try {
            // networkResponse is null when no HTTP response arrived, for example on a timeout; the
            // NullPointerException is caught and statusCode stays 0.
            statusCode = error.networkResponse.statusCode;
        }catch(NullPointerException e){
            Log.e(TAG, "onErrorResponse no devolvió statusCode, no se puede identificar el error en la request");
        }

        if(statusCode == 500){
            prepareAndShowServerErrorScreen();  //Server Error
        }
    }

    protected void prepareAndShowServerErrorScreen(){
        /*
         * Prepare and shows the Server Error Screen.
         */
        try {
            // Fragment.getResources throws IllegalStateException when the fragment is not
            // attached, which the catch below swallows.
            servErrorView.setVisibility(View.VISIBLE);
            ((TextView)servErrorView.findViewById(R.id.message)).setText(getResources().getString(R.string.M62RV3));
            Button btn = (Button) servErrorView.findViewById(R.id.button);
            btn.setText(getResources().getString(R.string.M5MOS9));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the error view before retrying, so the reloaded list is not covered.
                    servErrorView.setVisibility(View.GONE);

                    //Redo initial Ad request
                    loadMainPostList();
                }
            });
        }catch(IllegalStateException e){
            e.printStackTrace();
        }
    }

    private boolean hasEmptyMessage(){
        // True once setEmptyMessage has given non-empty text; the default is "".
        return !emptyMessage.isEmpty();
    }

    /**
     * The view with id empty_inflated marks that the stub has already been inflated. The first
     * empty result inflates it and wires its content; later empty results only make it visible
     * again.
     */
    protected void checkItemListIsEmpty(){
        if(postList.isEmpty()) {
            View inflatedEmpty = rootView.findViewById(R.id.empty_inflated);
            if(inflatedEmpty == null) {
                emptyView.inflate();
                // With a custom message, the message is shown and the button hidden. Otherwise the
                // no-ads button opens MainActivity with the "openInPostAd" extra.
                if(hasEmptyMessage()) {
                    ((TextView)rootView.findViewById(R.id.empty_inflated).findViewById(R.id.message)).setText(emptyMessage);
                    rootView.findViewById(R.id.empty_inflated).findViewById(R.id.button).setVisibility(View.GONE);
                } else
                rootView.findViewById(R.id.empty_inflated).findViewById(R.id.no_ads_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front
                        // and delivers this intent to it, instead of stacking a new copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("openInPostAd", true);
                        startActivity(intent);
                    }
                });
            } else
                inflatedEmpty.setVisibility(View.VISIBLE);
            Log.e("Empty View", "VISIBLE");
        } else {
            emptyView.setVisibility(View.GONE);
            Log.e("Empty View", "GONE");
        }
    }

    /**
     * Generate the query including the pagination parameters.
     */
    protected String getPostListRequestUrl(int offset){

        //query params
        if(offset >= 0){
            queryParams.put("offset", String.valueOf(offset));
        }else{
            queryParams.put("offset", String.valueOf(0));
        }
        queryParams.put("limit", String.valueOf(minimumScrollItems));

        return RalmetoUrls.INSTANCE.loadParams(queryURL, queryParams);

    }

    /**
     * Punto para que las subclases agreguen listeners a la lista.
     */
    protected void setPostListListeners(){

    }

    /**
     * The loading circle and the list are always switched in opposite directions, so exactly one
     * of them is visible.
     */
    protected void toggleGrid(int mode){

        if(mode == TOGGLE_GRID_SHOW){ //show purchase list.
            rootView.findViewById(R.id.mainv2_loadingcircle).setVisibility(View.GONE);
            postListContainer.setVisibility(View.VISIBLE);
        }else{ //show loading indicator while loading.
            rootView.findViewById(R.id.mainv2_loadingcircle).setVisibility(View.VISIBLE);
            postListContainer.setVisibility(View.GONE);
        }

    }

    public void openPost(Purchase purchase){

        Intent postIntent = new Intent(getActivity(), DisplayOrderStatusActivity.class);
        // putExtra only accepts Purchase here because it is Parcelable or Serializable;
        // DisplayOrderStatusActivity reads it under the "purchase" key.
        postIntent.putExtra("purchase", purchase);
        startActivity(postIntent);
    }

    public void stopScrolling(){
        // The null check allows this call before onCreateView has created the list.
        if(postListContainer != null) postListContainer.stopScroll();
    }

    public void setResetListener(ResetFiltersListener listener){
        resetListener = listener;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // setUserVisibleHint can run before the view exists, as when a pager pre-sets it.
        if(isVisibleToUser && dontRequestByDefault && getView() == null){
            // Shown before the view exists, so onCreateView performs the load.
            dontRequestByDefault = false;
        } else if(isVisible() && dontRequestByDefault){
            // The fragment is already on screen with a deferred load. The flag is cleared first,
            // so requestPosts does not take its hidden branch; then the loading circle is shown
            // and the list loaded.
            dontRequestByDefault = false;
            rootView.findViewById(R.id.mainv2_loadingcircle).setVisibility(View.VISIBLE);
            loadMainPostList();
        }

    }

}
