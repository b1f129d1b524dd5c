/*
 * Shows a paged, location-ranked list of priced listings fetched from an Algolia index. It
 * supports four list or grid layouts, pull-to-refresh, endless scrolling and a floating bubble
 * that reports how far away the items being viewed are. onCreate reads filters from the arguments
 * bundle and preferences and picks the index by sort order. onCreateView finds the views, then
 * loadMainPostList installs a layout manager, decoration, adapter and scroll listener over the
 * shared postList before requestPosts sends the first page. Each request builds or reuses
 * currentQuery; searchResult or searchError decrements pendingPageRequests and hands items to
 * updateList on the main thread, which advances nextOffsetToLoad by one page. Scroll callbacks ask
 * for further pages and refresh the bubble, while onRefresh, onStart and filter events reset the
 * offset and force a rebuilt query.
 */
package com.ralmeto.adoosapp.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.DisplayMyAdVintageActivity;
import com.ralmeto.adoosapp.activities.TrackedActivity;
import com.ralmeto.adoosapp.adapters.AlgoliaItemsNoHighlightAdapter;
import com.ralmeto.adoosapp.adapters.EndlessNotifyScrollListener;
import com.ralmeto.adoosapp.adapters.EndlessRecyclerLinearScrollListener;
import com.ralmeto.adoosapp.adapters.GridAdapter;
import com.ralmeto.adoosapp.adapters.SearchlistLinearBigAdapter;
import com.ralmeto.adoosapp.adapters.SearchlistLinearSmallAdapter;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.constants.DistanceConstants;
import com.ralmeto.adoosapp.events.FiltersApplianceEvent;
import com.ralmeto.adoosapp.events.NumberOfResultsChangeEvent;
import com.ralmeto.adoosapp.events.ScrollToTopEvent;
import com.ralmeto.adoosapp.helpers.Parallaxer;
import com.ralmeto.adoosapp.interfaces.ItemsFragment;
import com.ralmeto.adoosapp.layoutmanagers.RalmetoGridLayoutManager;
import com.ralmeto.adoosapp.models.AdmobItem;
import com.ralmeto.adoosapp.models.RalmetoItem;
import com.ralmeto.adoosapp.models.AlgoliaItem;
import com.ralmeto.adoosapp.models.Item;
import com.ralmeto.adoosapp.models.Taxonomy;
import com.ralmeto.adoosapp.models.TaxonomyCount;
import com.ralmeto.adoosapp.utils.ABTestingManager;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.DistanceManager;
import com.ralmeto.adoosapp.utils.GeolocationManager;
import com.ralmeto.adoosapp.utils.InternetConnectionManager;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.ralmeto.adoosapp.utils.SecurePreferences;
import com.ralmeto.adoosapp.utils.TaxonomiesManager;
import com.ralmeto.adoosapp.utils.UnitConverter;
import com.ralmeto.adoosapp.views.GridItemOffsetDecoration;
import com.ralmeto.adoosapp.views.ItemOffsetDecoration;
import com.ralmeto.adoosapp.views.ListSpacingItemDecoration;
import com.algolia.search.saas.AbstractQuery;
import com.algolia.search.saas.AlgoliaException;
import com.algolia.search.saas.Client;
import com.algolia.search.saas.CompletionHandler;
import com.algolia.search.saas.Index;
import com.algolia.search.saas.Query;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class AlgoliaItemsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ItemsFragment {
    public static final String TAG = "AlgoliaItemsFragment";


    /**
     * Claves del bundle de argumentos que determinan los filtros de entrada a utilizar.
     */


    public enum PostedWithinCriterion {
        /**
         * getPostedWithinFilterString turns each value into a lower bound on DateCreate; ALL, like
         * a null criterion, produces a bound of 0 and so filters nothing out.
         */
        ALL, LAST_24_HOURS, LAST_7_DAYS, LAST_30_DAYS
    }

    /**
     * Keys read from the arguments bundle in onCreate, and partly again in onRefresh; a missing
     * header flag defaults to enabled.
     */
    public static final String BUNDLE_HEADER_ENABLED = "header_enabled";
    public static final String BUNDLE_TABS_ENABLED = "tabs_enabled";
    public static final String BUNDLE_SORT_CRITERIA = "sort_criteria";
    public static final String BUNDLE_POSTED_WITHIN_CRITERIA = "posted_within_criteria";
    public static final String BUNDLE_DISTANCE_FILTER = "distance_filters";
    public static final String BUNDLE_NUMERIC_FILTERS = "numeric_filters_query";
    public static final String BUNDLE_QUERY_TEXT_FILTER = "text_filter";
    public static final String BUNDLE_PRICE_MIN = "bundle_price_min";
    public static final String BUNDLE_PRICE_MAX = "bundle_price_max";
    public static final String BUNDLE_VERTICAL_FILTERS_KEY = "bundle_vertical_filters_key";


    /**
     * Layout types
     */
    public static final int LAYOUT_TYPE_SMALL = 0;
    public static final int LAYOUT_TYPE_BIG = 1;
    public  static final int LAYOUT_TYPE_STAGGERED = 2;
    public  static final int LAYOUT_TYPE_GRID = 3;
    /**
     * Preference holding the layout type, read in onCreate with LAYOUT_TYPE_STAGGERED as the
     * default when nothing is stored.
     */
    public static final String PREF_CATLIST_LAYOUT = "catListLayout";


    /**
     * Layout controlado por test
     */
    public static final String PREF_3C_TEST = "3c_test";

    /**
     * Fills the columns field from resources, choosing the test value when is3ColumnsTest holds;
     * the layout managers built in getLayoutManager take their counts from getNumberOfColumns()
     * and NUMBER_OF_GRID_COLUMNS, not from this field.
     */
    protected void setColumns() {
        if(is3ColumnsTest){
            this.columns = getResources().getInteger(R.integer.mainv2_postlist_gridcolumns_test);
        }else{
            this.columns = getResources().getInteger(R.integer.mainv2_postlist_gridcolumns);
        }
    }


    public static final String PREF_USE_WALLAPOP_BUTTONS_PROTOTYPE = "useWallapopButtonsPrototype";

    public static final int TOGGLE_GRID_SHOW = 1;
    public enum SortCriterion {
        /**
         * initializeAlgoliaIndex picks an index per value; BY_CLOSEST has no case of its own and
         * falls to the default "ads" index, the same one as BY_DATE_CREATED_DESC.
         */
        BY_CLOSEST, BY_DATE_CREATED_DESC, BY_PRICE_ASC, BY_PRICE_DESC
    }
    /**
     * The radius of 5,000,000 m is 5,000 km; the precision of 100,000 m is 100 km, which also
     * serves as the default distanceFilter and as the precision forced in
     * getSearchPrecisionInMeters.
     */
    public static final int DEFAULT_SEARCH_RADIUS_IN_METERS = 5000000;
    public static final int DEFAULT_SEARCH_PRECISION_IN_METERS = 100000;
    public static final int POSITION_PROMOTE_BANNER = 1;
    public static final int POSITION_SELL_BANNER = 12;
    /**
     * Por cada query realizada a Algolia, se pueden reintentar hasta {@value} veces antes de darse
     * por vencido (en caso de errores sucesivos del servidor, por ejemplo)
     */
    private final int MAX_QUERY_RETRIES = 3;
    /**
     * Column count used only by the LAYOUT_TYPE_GRID layout manager.
     */
    private static final int NUMBER_OF_GRID_COLUMNS = 2;
    protected int columns;
    /**
     * Appended by getPriceFilterString only when the price range differs from its defaults, so
     * items priced 0 are then excluded.
     */
    private static final String DO_NOT_SHOW_NEGOTIABLES_STRING = "PriceValue != 0";


    /**
     * Rebuilt by every initializeAlgoliaIndex call, so a sort change applied in
     * onFiltersAppliedEvent reaches the next onRefresh.
     */
    protected Client algoliaClient;
    protected Index algoliaIndex;


    protected String emptyMessage = "";
    /**
     * Views added after the toolbar header that getAdapter inflates itself; null means no extra
     * headers.
     */
    protected List<View> extraHeaders;
    /**
     * Text sent as the search query; onRefresh re-reads it from the arguments and clears it after
     * the request has been built.
     */
    protected String queryText;


    /* Elementos de vista del fragmento */
    protected View rootView;
    protected ViewStub emptyView;
    private TextView distanceText1;
    private TextView distanceText2;
    private View distanceBubble;
    private View loadingCircle;
    private View servErrorView;
    protected SwipeRefreshLayout swipeContainer;
    protected RecyclerView postListContainer;
    protected RecyclerView.Adapter postListAdapter;
    /* Fin elementos de vista */


    protected int nextOffsetToLoad = 0;


    /**
     * Offset at which the last scroll analytics event was sent; -1 lets the first event fire once
     * the offset reaches 300.
     */
    protected int lastTrackedOffset = -1;

    /**
     * Requests sent but not yet answered; requestPosts increments it and searchResult or
     * searchError decrements it, and onRefresh does nothing while it is above zero.
     */
    protected int pendingPageRequests = 0;
    private RecyclerView.LayoutManager layoutManager;


    /**
     * Lista de ítems resultantes de búsquedas. Más precisamente, contiene todos los ítems no irrelevantes contenidos en
     * rawPostList.
     */
    protected List<AlgoliaItem> postList;


    /**
     * Lista de ítems tal y como fueron recibidos del servidor
     */
    protected List<AlgoliaItem> rawPostList;
    /**
     * Most recently parsed page of hits, read later by the runnable that searchResult posts to the
     * main thread.
     */
    private List<AlgoliaItem> itemList;


    /**
     * When set, requestPosts sends nothing while the fragment is not visible and just hides the
     * loaders.
     */
    protected boolean dontRequestByDefault = false;


    /**
     * Número de ítems a traer por pedido al servidor
     */
    protected int minimumScrollItems;


    /*Managing Last milestone, incoming items and stop scrolling*/
    private boolean lastMilestoneAlreadyDisplayed = false;
    /**
     * While stopItemsLoad is true, addItemsToPostList drops incoming items;
     * setStopItemsLoad(false) flushes itemsOnHold back through updateList.
     */
    private boolean stopItemsLoad = false;
    private List<AlgoliaItem> itemsOnHold = new ArrayList<>();

    /**
     * Último criterio de filtrado de resultados utilizado en la consulta actual
     */
    protected Integer distanceFilter;
    protected Integer taxonomyFilter;
    protected String numericFilters;


    private List<TaxonomyCount> facetedCategories = new ArrayList<>();


    protected SortCriterion sortCriterion;
    protected PostedWithinCriterion postedWithinCriterion;
    /**
     * The defaults 0 and Integer.MAX_VALUE mean no price bound; setPriceParameters and
     * onFiltersAppliedEvent overwrite them.
     */
    protected int priceMin = 0;
    protected int priceMax = Integer.MAX_VALUE;
    /**
     * A raw filter expression appended with a leading AND; the empty string adds nothing.
     */
    protected String verticals = "";


    private boolean mShowCamera = false;


    /**
     * Query reused across pages: requestPosts only changes its page unless it is null or
     * forceResetQuery is set.
     */
    private Query currentQuery;
    /**
     * Location used by the last built query; it stays unchanged when the query falls back to IP
     * location, and onStart compares it with the newest fix.
     */
    protected Location lastUsedLocation;


    /**
     * Pending task that fades out the distance bubble; it is cancelled whenever a new one is
     * scheduled or the bubble is shown again.
     */
    private ScheduledFuture distBubbleScheduledDisappearance;


    /**
     * Retries left for a failing page after the first; reset to MAX_QUERY_RETRIES once a page is
     * skipped.
     */
    private int onErrorRetriesLeft = MAX_QUERY_RETRIES;


    /**
     * Single background thread that runs the delayed bubble hiding; shut down in onDestroy.
     */
    private ScheduledExecutorService distBubbleDisappearanceExecutor =
            Executors.newSingleThreadScheduledExecutor();
    @Nullable
    private Parallaxer parallaxer;


    /**
     * lastDisplayedDistance and lastProcessedItemIndex remember the last distance written to the
     * bubble and the list position it came from; both start at -1.
     */
    private long lastDisplayedDistance = (long) -1;
    private int lastProcessedItemIndex = -1;
    private String locationDescription = "";
    /**
     * Seconds the bubble stays on screen after scrolling reports no extra items.
     */
    private final int DISTANCE_BUBBLE_DISAPPEARANCE_TIME = 3;
    protected boolean headerEnabled;
    protected boolean tabsEnabled;

    protected boolean showAds = false;
    private int lastAdLoadIndex = 0;
    private int adsAdded = 0;
    private final String NATIVE_AD_PLACEMENT_ID = "YOUR_NATIVE_AD_PLACEMENT_ID";
    /**
     * Set on view creation and whenever hidden state changes, so the next bubble update writes its
     * text even if the distance did not move in the scroll direction.
     */
    private boolean fragmentJustBecameVisible = true;
    /**
     * The first query searches only Title; searchResult clears this and refreshes when page 0
     * brings fewer than 6 hits, and checkItemListIsEmpty shows the empty view only after that
     * wider search.
     */
    private boolean restrictOnlyTitle = true;

    private boolean isSellBannerShowing = false;
    private boolean isPromoteBannerShowing = false;
    /**
     * Set by resetDistanceBubbleDistance while the fragment is detached, and honoured in onResume.
     */
    private boolean isPendingDistanceStateReset = false;
    /**
     * Starts true, so setColumns and onCreateView use the test column resources unless a subclass
     * changes it.
     */
    protected boolean is3ColumnsTest = true;
    protected boolean isFragmentWithinPager = false;
    private boolean isFragmentVisible = true;
    /**
     * isPendingListUpdate and isPage0 record a result that arrived while the fragment was hidden
     * inside a pager; searchResult sets them instead of updating the list.
     */
    private boolean isPendingListUpdate = false;
    private boolean isPage0;
    private int numberOfResults;
    /**
     * Makes the next requestPosts build a fresh query from the current filter fields; it is
     * cleared as soon as that happens.
     */
    private boolean forceResetQuery = false;
    private boolean doNotRefreshOnStart = false;
    /**
     * One of the LAYOUT_TYPE constants; any value other than 0, 1 or 2 gets the grid adapter in
     * getAdapter.
     */
    protected int layoutType = 0;


    public AlgoliaItemsFragment() {
    }

    @Override
    public boolean isHeaderEnabled() {
        return headerEnabled;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle must be present, since its values are read directly below.
        Bundle arguments = getArguments();


        headerEnabled = arguments.getBoolean(BUNDLE_HEADER_ENABLED, true);
        tabsEnabled = false;
        sortCriterion = (SortCriterion) arguments.getSerializable(BUNDLE_SORT_CRITERIA);
        postedWithinCriterion = (PostedWithinCriterion) arguments.getSerializable(BUNDLE_POSTED_WITHIN_CRITERIA);
        numericFilters = arguments.getString(BUNDLE_NUMERIC_FILTERS);
        /*
        Se fija por defecto un rango de 100 km para esta pantalla
         */
        distanceFilter = arguments.getInt(BUNDLE_DISTANCE_FILTER, DEFAULT_SEARCH_PRECISION_IN_METERS);
        // Missing text defaults to the empty string, which searches without a text term.
        queryText = arguments.getString(BUNDLE_QUERY_TEXT_FILTER, "");
        setPriceParameters();
        setVerticalFiltersParameters();
        // Must run after sortCriterion is read, because the index is chosen from it.
        initializeAlgoliaIndex();
        showAds = PreferencesManager.INSTANCE.read().getBoolean("showAds", false);
        layoutType = PreferencesManager.INSTANCE.read().getInt(PREF_CATLIST_LAYOUT, LAYOUT_TYPE_STAGGERED);

    }

    /**
     * Prices stored by the search screen; missing keys give the unbounded defaults.
     */
    protected void setPriceParameters() {
        SecurePreferences prefs = PreferencesManager.INSTANCE.read();
        this.priceMin = prefs.getInt("priceMinSearch", 0);
        this.priceMax =prefs.getInt("priceMaxSearch", Integer.MAX_VALUE);
    }

    protected void setVerticalFiltersParameters() {
        SecurePreferences prefs = PreferencesManager.INSTANCE.read();
        this.verticals = prefs.getString("vertical_filters", "");
    }

    /**
     * A null sort becomes BY_DATE_CREATED_DESC and is stored back into the field, so later checks
     * in getSearchPrecisionInMeters see that value.
     */
    protected void initializeAlgoliaIndex(){
        algoliaClient = new Client("YOUR_ALGOLIA_APP_ID", "YOUR_ALGOLIA_SEARCH_API_KEY");
        if (sortCriterion == null) {
            sortCriterion = SortCriterion.BY_DATE_CREATED_DESC;
        }

        switch (sortCriterion) {
            case BY_DATE_CREATED_DESC:
                algoliaIndex = algoliaClient.getIndex("ads");
                break;
            case BY_PRICE_ASC:
                algoliaIndex = algoliaClient.getIndex("ads_by_price_asc");
                break;
            case BY_PRICE_DESC:
                algoliaIndex = algoliaClient.getIndex("ads_by_price_desc");
                break;
            default:
                algoliaIndex = algoliaClient.getIndex("ads");
                break;
        }
        // Turns on the client's result cache for this index, so repeated identical queries can be
        // answered without a new network call.
        algoliaIndex.enableSearchCache();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_algolia_items, container, false);

        servErrorView = rootView.findViewById(R.id.server_error_message_view);
        emptyView = (ViewStub) rootView.findViewById(R.id.empty_items_list);
        if(!TextUtils.isEmpty(emptyMessage)) {
            emptyView.setLayoutResource(R.layout.fragment_show_message);
        }


        try {
            distanceBubble = rootView.findViewById(R.id.location_bar_layout);
            // This text view is looked up in the hosting activity, not in rootView; the
            // NullPointerException catch covers a fragment without an activity.
            distanceText1 = (TextView) getActivity().findViewById(R.id.filters_bar_text);
            distanceText2 = (TextView) rootView.findViewById(R.id.location_text);

        }catch (NullPointerException npe){
            npe.printStackTrace();
        }


        loadingCircle = rootView.findViewById(R.id.mainv2_loadingcircle);
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipeContainer.setOnRefreshListener(this);
        swipeContainer.setColorSchemeResources(R.color.theme_dark);
        postListContainer = (RecyclerView) rootView.findViewById(R.id.mainv2_postlist_container);
        fragmentJustBecameVisible = true;

        // Only reports the lost connection; the first page is still requested below.
        if (!InternetConnectionManager.INSTANCE.isThereConnection()) {
            ((TrackedActivity) getActivity()).onConnectionLost();
        }


        // Page size is initialPostLoad rows times the column resource; for example 10 rows and 3
        // columns give 30 items per page. getBaseQuery divides by this value, so it must be set
        // before any query is built.
        if(is3ColumnsTest){
            minimumScrollItems = getResources().getInteger(R.integer.initialPostLoad) * getResources().getInteger(R.integer.mainv2_postlist_gridcolumns_test);
        }else{
            minimumScrollItems = getResources().getInteger(R.integer.initialPostLoad) * getResources().getInteger(R.integer.mainv2_postlist_gridcolumns);
        }

        Log.d("loadPostMainList", " onCreateView "+minimumScrollItems);

        // Sends the first page request as soon as the views exist.
        loadMainPostList();



        return rootView;
    }

    public void setParallaxer(@NonNull Parallaxer parallaxer) {
        this.parallaxer = parallaxer;
        // Once the parallaxer knows its heights, the pull-to-refresh spinner is moved to start at
        // the header height and stop 150 px below it, so it is not drawn under the header.
        this.parallaxer.setOnParallaxHeightsMeasuredListener(new Parallaxer.OnParallaxHeightsMeasuredListener() {
            @Override
            public void onMeasured(int headerHeight, int switchingHeightRebound) {
                if (swipeContainer != null) swipeContainer.setProgressViewOffset(
                        false,
                        headerHeight,
                        headerHeight + 150);
                getParallaxer().parallax(1);
            }
        });
    }

    public Parallaxer getParallaxer() {
        return parallaxer;
    }

    @Subscribe
    public void onScrollToTopEvent(ScrollToTopEvent event) {
        // Jumps without animation; the subscription only receives events while the fragment is
        // registered with EventBus.
        postListContainer.scrollToPosition(0);
    }

    @Override
    public void onRefresh() {
        Log.d("AlgoliaItemsFragment", "onRefresh");

        // Recreates the client and index first, so a sort change from onFiltersAppliedEvent takes
        // effect; distanceFilter is read from the arguments only when it is still null, so a
        // filter-chosen distance survives.
        initializeAlgoliaIndex();
        Bundle arguments = getArguments();
        if (arguments != null) {
            numericFilters = arguments.getString(BUNDLE_NUMERIC_FILTERS);
            distanceFilter = distanceFilter== null? arguments.getInt(BUNDLE_DISTANCE_FILTER, DEFAULT_SEARCH_PRECISION_IN_METERS):distanceFilter;
            queryText = arguments.getString(BUNDLE_QUERY_TEXT_FILTER);
        }
        // Returns while another page is in flight, or when detached, so a refresh never overlaps a
        // pending request; the arguments above have already been re-read by then.
        if (pendingPageRequests > 0 || getActivity() == null) {
            return;
        }

        if(!InternetConnectionManager.INSTANCE.isThereConnection()) {
            ((TrackedActivity)getActivity()).onConnectionLost();
        } else {
            // setStopItemsLoad(false) can pass held items through updateList, which advances
            // nextOffsetToLoad; resetting the offset to 0 afterwards makes the reload start at
            // page 0 whatever that call did.
            setStopItemsLoad(false);
            Log.d("AlgoliaItemsFragment", "loadPostMainList onRefresh");
            nextOffsetToLoad = 0;
            forceResetQuery = true;
            isPromoteBannerShowing = false;
            if (emptyView != null) emptyView.setVisibility(View.GONE);
            loadMainPostList();
        }
        // Cleared only after loadMainPostList has built the query with them; later pages reuse
        // currentQuery and only change its page, so the cleared text does not affect paging.
        numericFilters=null;
        queryText = null;
    }

    @Override
    public void onDestroy() {
        // Stops the spinner and kills any pending bubble-hiding task, so no task touches views
        // after destruction.
        if (swipeContainer != null) swipeContainer.setRefreshing(false);
        distBubbleDisappearanceExecutor.shutdownNow();
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();

        // The location description may have changed while the fragment was stopped, and a bubble
        // reset deferred while detached is applied here.
        updateLocationDescription();
        if (isPendingDistanceStateReset) {
            isPendingDistanceStateReset = false;
            resetDistanceBubbleDistance();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes when location availability changed (one of the new fix and lastUsedLocation is
        // null, the other is not) or when either coordinate differs exactly; when both are null
        // nothing happens.
        Location location = GeolocationManager.INSTANCE.getLastLocation();
        if(!doNotRefreshOnStart)
        if ((location != null && lastUsedLocation == null) || location == null && lastUsedLocation != null)
            onRefresh();
        else if (location!=null) {
            // Reaching this branch with a non-null location means lastUsedLocation is non-null
            // too, because the previous condition would otherwise have matched.
            if (Double.compare(location.getLatitude(), lastUsedLocation.getLatitude()) != 0 ||
                    Double.compare(location.getLongitude(), lastUsedLocation.getLongitude()) != 0)
                onRefresh();
        }
    }

    /**
     * Resetea el estado de la burbuja de distancias para coincidir con valores iniciales (distancia 0).
     * Si el fragmento no estuviese listo para recibir este cambio, el cambio se posterga para onResume().
     *
     * @see #isPendingDistanceStateReset
     */
    public void resetDistanceBubbleDistance() {
        // Fills the two bubble texts with distance 0; when a location description exists the
        // template also gets the shortened place name via getLocationName.
        if (isAdded()) {
            String tag_metric = DistanceManager.getMetricSystemTag(getContext()).toLowerCase();
            String distanceText = !TextUtils.isEmpty(locationDescription) ?
                    getResources().getString(R.string.MMYPQD).
                            replace(":1", String.valueOf(0))
                            .replace(":2", tag_metric)
                            .replace(":3", getLocationName(locationDescription))
                    : getResources().getString(R.string.MRH6O0)
                    .replace(":1", String.valueOf(0))
                    .replace(":2", tag_metric);
            if(distanceText1 != null) distanceText1.setText(distanceText);
            if(distanceText2 != null) distanceText2.setText(distanceText);

        } else {
            isPendingDistanceStateReset = true;
        }
    }

    /**
     * Keeps at most the first two comma-separated parts: "Centro,Madrid,Spain" becomes "Centro,
     * Madrid", "Madrid,Spain" becomes "Madrid", and a string without commas is returned unchanged.
     * Parts keep any leading spaces from the input.
     */
    private String getLocationName(String locationDescription) {
        String[] arrayOfPlace=locationDescription.split(",");
        if(arrayOfPlace.length>=2)
            if(arrayOfPlace.length==2)
                locationDescription=arrayOfPlace[0];
            else locationDescription=arrayOfPlace[0]+", "+arrayOfPlace[1];
        return locationDescription;
    }

    /**
     * Actualiza la descripción de ubicación desde las preferencias.
     *
     * @return true si la descripción cambió
     */
    public boolean updateLocationDescription() {
        // Compares against the stored value, with "" for a missing key; callers use the true
        // result to decide whether a reload is needed.
        if (!locationDescription.equals(PreferencesManager.INSTANCE.read().getString("location_description", ""))) {
            locationDescription = PreferencesManager.INSTANCE.read().getString("location_description", "");
            return true;
        }
        return false;
    }

    public void loadMainPostList() {
        try {
            // Resets the per-list ad counters and milestone flag, because the list is rebuilt from
            // scratch here.
            lastAdLoadIndex = 0;
            adsAdded = 0;
            lastMilestoneAlreadyDisplayed = false;


            // A new list is handed to the new adapter below; updateList and addItemsToPostList
            // then mutate this same instance, which the adapter reads.
            postList = new ArrayList<>();
            postListContainer.setHasFixedSize(true);
            setColumns();
            layoutManager = getLayoutManager();
            layoutManager.setItemPrefetchEnabled(true);

            // Removes the previous decoration before adding a new one, so repeated reloads do not
            // stack spacing.
            if(itemsDecoration!=null)
                postListContainer.removeItemDecoration(itemsDecoration);

            postListContainer.addItemDecoration(getItemDecoration());
            postListContainer.setLayoutManager(layoutManager);

            postListAdapter = getAdapter();
            postListContainer.setAdapter(postListAdapter);

            setPostListListeners();
            // The swipe spinner is shown only when the centre loading circle is hidden, so two
            // loaders never appear together.
            if (loadingCircle.getVisibility() != View.VISIBLE) swipeContainer.setRefreshing(true);

            Log.i("Algolia", "requestPosts (pag 0)");
            updateLocationDescription();
            // Requests with the current offset; callers that want the first page reset
            // nextOffsetToLoad beforehand.
            requestPosts(queryText);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * Devuelve el número de columnas que ocupa el elemento situado en determinada posición
     */
    public int getColumnSpanFromItem(int position){
        // Regular items take one column; milestones, ads, sell banners and camera previews span
        // the layout manager's full span count, which requires the current layout manager to be a
        // GridLayoutManager. An empty list or an index past the end gives 1.
        return postList != null && !postList.isEmpty() && position < postList.size() ?
                (!postList.get(position).isMilestone() && !postList.get(position).isFinalMilestone() && !postList.get(position).isAdItem() &&
                        !postList.get(position).isSellBanner() && !postList.get(position).isCameraPreview()?
                        1:((GridLayoutManager) postListContainer.getLayoutManager()).getSpanCount()) : 1;
    }
    protected RecyclerView.Adapter getAdapter() {

        // The toolbar header is inflated first, so it takes the first header slot and any
        // extraHeaders follow it.
        List<View> modifiedExtraHeaders = new LinkedList<>(Arrays.<View>asList(getActivity().getLayoutInflater().inflate(R.layout.grid_toolbar_header,
                postListContainer, false)));
        if (extraHeaders != null) {
            modifiedExtraHeaders.addAll(extraHeaders);
        }
        // Layout type 0 gives the small list adapter, 1 the big list, 2 the staggered grid, and
        // anything else the plain grid; all share postList.
        return  layoutType == LAYOUT_TYPE_SMALL?
                new SearchlistLinearSmallAdapter(this, postListContainer, postList, modifiedExtraHeaders)
                :( layoutType == LAYOUT_TYPE_BIG?
                new SearchlistLinearBigAdapter(this, postListContainer, postList, modifiedExtraHeaders)
                : (layoutType == LAYOUT_TYPE_STAGGERED?
                new AlgoliaItemsNoHighlightAdapter(this, postList, postListContainer, modifiedExtraHeaders)
                : new GridAdapter(this, postListContainer, postList, modifiedExtraHeaders)));
    }

    protected RecyclerView.LayoutManager getLayoutManager() {
        // Staggered uses getNumberOfColumns() columns, grid uses NUMBER_OF_GRID_COLUMNS, and both
        // list layouts use a vertical LinearLayoutManager.
        return layoutType==LAYOUT_TYPE_STAGGERED?
                new StaggeredGridLayoutManager(getNumberOfColumns(), StaggeredGridLayoutManager.VERTICAL):
                (layoutType==LAYOUT_TYPE_GRID?
                        new RalmetoGridLayoutManager(getActivity(), NUMBER_OF_GRID_COLUMNS, GridLayoutManager.VERTICAL)
                        :new LinearLayoutManager(getActivity()));
    }
    protected RecyclerView.ItemDecoration itemsDecoration;
    /**
     * The third constructor argument depends on layout and ads: staggered passes 2 with ads and 1
     * without, grid passes 2 or 0, and the lists pass header count plus ad count. For a layout
     * value matching no branch the previous decoration is returned.
     */
    protected RecyclerView.ItemDecoration getItemDecoration() {
        if(layoutType == LAYOUT_TYPE_STAGGERED) {
            int adsCount = showAds()?2:1;
            final int pixelsBetweenItems = UnitConverter.dpToPx(2);
            final int topPixelsItems = UnitConverter.dpToPx(1);
            itemsDecoration = new ItemOffsetDecoration(pixelsBetweenItems, topPixelsItems, adsCount);
        }
        if(layoutType == LAYOUT_TYPE_GRID) {
            int adsCount = showAds()?2:0;
            final int leftPixelsItems = UnitConverter.dpToPx(1);
            final int topPixelsItems = UnitConverter.dpToPx(1);
            itemsDecoration = new GridItemOffsetDecoration(leftPixelsItems, topPixelsItems, adsCount);
        }
        if(layoutType == LAYOUT_TYPE_SMALL || layoutType == LAYOUT_TYPE_BIG) {
            int headersCount = this.isHeaderEnabled()?1:0;
            int adsCount = showAds()?1:0;
            itemsDecoration = new ListSpacingItemDecoration(0, 0, headersCount + adsCount);
        }
        return itemsDecoration;
    }



    public void setExtraHeaders(List<View> extraHeaders) {
        this.extraHeaders = extraHeaders;
    }

    protected Query getBaseQuery() {
        // Page index comes from the offset: with 30 items per page, offset 60 asks for page 2.
        // Facets are requested for all four taxonomy levels; setFacetedTaxonomies reads one of
        // them.
        Query baseQuery = new Query().setHitsPerPage(minimumScrollItems)
                .setPage(nextOffsetToLoad / minimumScrollItems)
                .setFacets("TaxonomyID1", "TaxonomyID2", "TaxonomyID3", "TaxonomyID4");
        // Narrows text matching to the Title attribute while restrictOnlyTitle holds.
        if(restrictOnlyTitle) baseQuery.setRestrictSearchableAttributes("Title");
        // Base filter keeping only items with at least one photo; buildSearchQuery appends the
        // other clauses to it.
        baseQuery.setFilters("PhotoNumber > 0");
        return baseQuery;
    }


    protected Query buildSearchQuery(String queryText) {
        // Location source, in order: the mock location when the preference enables it and one
        // exists, then the actual fix, else Algolia's IP-based geolocation. Only the first two
        // update lastUsedLocation.
        Query searchQuery = getBaseQuery().setQuery(queryText);
        if(PreferencesManager.INSTANCE.read().getBoolean("is_mock_location",false) && GeolocationManager.INSTANCE.getMockLocation()!=null) {
            Log.d("AlgoliaSearchFragment", "MockLocation");
            lastUsedLocation = GeolocationManager.INSTANCE.getMockLocation();
            double lat = lastUsedLocation.getLatitude(), lng = lastUsedLocation.getLongitude();
            searchQuery.setAroundLatLng(new AbstractQuery.LatLng(lat, lng));
        }else if(GeolocationManager.INSTANCE.getActualLocation()!=null) {
            Log.d("AlgoliaSearchFragment", "ActualLocation");
            lastUsedLocation = GeolocationManager.INSTANCE.getActualLocation();
            double lat = lastUsedLocation.getLatitude(), lng = lastUsedLocation.getLongitude();
            searchQuery.setAroundLatLng(new AbstractQuery.LatLng(lat, lng));
        }else{
            Log.d("AlgoliaSearchFragment", "IPLocation");
            searchQuery.setAroundLatLngViaIP(true);
        }
        // Algolia ranks by distance inside the radius; the precision groups hits whose distances
        // fall in the same band of that many meters as equally near.
        searchQuery.setAroundRadius(getSearchRadiusInMeters());
        searchQuery.setAroundPrecision(getSearchPrecisionInMeters());
        // With default prices, no date criterion and no verticals the filter reads "PhotoNumber >
        // 0 AND PriceValue:0 TO 2147483647 AND DateCreate >= 0"; the verticals part carries its
        // own leading AND.
        searchQuery.setFilters(searchQuery.getFilters() +
                " AND " + getPriceFilterString() +
                " AND " + getPostedWithinFilterString() +
                getVerticalsFilterString());
        return searchQuery;
    }

    public int getSearchRadiusInMeters() {
        return DEFAULT_SEARCH_RADIUS_IN_METERS;
    }

    /**
     * A stored custom_range wins over distanceFilter. custom_range 100 gives 100000 when
     * getMetricSystem() is 0, otherwise 160934.
     */
    protected int getSearchPrecisionInMeters() {
        SharedPreferences prefs = PreferencesManager.INSTANCE.read();
        int precision;
        if (prefs.contains("custom_range")) {
            if(DistanceManager.getMetricSystem() == 0) {
                precision = prefs.getInt("custom_range",100) * 1000;
            }else{
                precision =  (int) (prefs.getInt("custom_range", 100) * 1000/.621371);
            }
        } else {
            precision = DistanceConstants.find(distanceFilter).getDistanceInMeters();
        }
        // These overrides run after the branches above: date-sorted searches always use
        // DEFAULT_SEARCH_PRECISION_IN_METERS, and other sorts do so when distanceFilter is null,
        // discarding any custom_range value.
        if(sortCriterion == SortCriterion.BY_DATE_CREATED_DESC){
            precision = DEFAULT_SEARCH_PRECISION_IN_METERS;
        }else{
            if (distanceFilter == null)
                precision = DEFAULT_SEARCH_PRECISION_IN_METERS;
        }

        return precision;
    }

    protected void requestPosts(String queryText) {
        this.queryText = queryText;
        // When skipping, both loaders are hidden so the screen does not keep spinning with no
        // request in flight.
        if (dontRequestByDefault && !isVisible()) {
            loadingCircle.setVisibility(View.GONE);
            swipeContainer.setRefreshing(false);
            return;
        }
        Log.i("Algolia", "Algolia start async request");

        // A rebuilt query picks up the current filters and the page for nextOffsetToLoad;
        // otherwise only the page of the reused query moves, for example offset 90 with 30 per
        // page gives page 3.
        if (currentQuery == null || forceResetQuery) {
            forceResetQuery = false;
            currentQuery = buildSearchQuery(queryText);

        } else {
            currentQuery.setPage(nextOffsetToLoad / minimumScrollItems);
        }

        algoliaIndex.searchAsync(currentQuery, new CompletionHandler() {
            @Override
            public void requestCompleted(JSONObject jsonObject, AlgoliaException e) {

                    if (e == null) {
                        searchResult(currentQuery, jsonObject);
                    } else {
                        searchError(currentQuery, e);
                    }
            }
        });
        // Counted after the asynchronous call is issued; the matching decrement happens in
        // searchResult or searchError.
        pendingPageRequests++;
    }


    public void updateList(List<AlgoliaItem> list) {
        if (postList != null) {
            // Offset 0 means a fresh list: the raw list is replaced, postList cleared, and when
            // there are hits with a header enabled a dummy item (and possibly an ad item) is put
            // first for the header slot.
            if (nextOffsetToLoad == 0) {
                rawPostList = new ArrayList<>();
                rawPostList.addAll(list);
                postList.clear();
                if (list.size() > 0 && headerEnabled) {
                    Log.e("Parallaxscroll", "insertando header en posición 0");
                    AlgoliaItem blankItem =  new AlgoliaItem();
                    blankItem.setAsDummy();
                    postList.add(blankItem); //dummy
                    addAdmobItem();

                }
                addItemsToPostList(list);
                toggleGrid(TOGGLE_GRID_SHOW);
                // Setting the adapter again makes the RecyclerView rebind everything from the
                // cleared and refilled list.
                postListContainer.setAdapter(postListAdapter);

                checkItemListIsEmpty();
            } else {
                rawPostList.addAll(list);
                addItemsToPostList(list);

                // Later pages notify an insertion starting at nextOffsetToLoad for the received
                // count, instead of rebinding the whole list.
                postListAdapter.notifyItemRangeInserted(nextOffsetToLoad, list.size());
                Log.i("Wider", "agregados items " + list.size());
            }
            swipeContainer.setRefreshing(false);
            // Advances by a full page even when fewer items arrived; a null postList skips
            // everything, including this step.
            nextOffsetToLoad += minimumScrollItems;
        }
    }

    public void addAdmobItem(){
        // Adds an AdmobItem placeholder right after the dummy header only when showAds() holds.
        if(showAds()){
            Log.d("showads", "addAdmobItem: SI");
            AdmobItem item = new AdmobItem();
            postList.add(item);
        }else{
            Log.d("showads", "addAdmobItem: NO");
        }
    }

    protected boolean showAds() {
        // Ads need both the application flag and the "top_ad" alternative of the "Admob" A/B test.
        boolean admEnabled = RalmetoApplication.admobEnabled;
        boolean isTopAdVariant = ABTestingManager.getAltenativeFromTest("Admob").equals("top_ad");

        Log.d("showads", "admEnabled: " + admEnabled);
        Log.d("showads", "ABPiola: " + isTopAdVariant);
        return admEnabled && isTopAdVariant;
    }

    protected void addItemsToPostList(List<AlgoliaItem> list) {
        // While loading is stopped every incoming item is dropped; otherwise all items are
        // appended, and when a last location exists and the fragment is attached the column count
        // is also refreshed.
        if (!stopItemsLoad) {
            if (lastMilestoneAlreadyDisplayed || GeolocationManager.INSTANCE.getLastLocation() == null) {
                postList.addAll(list);
            } else {
                for (int i = 0; i < list.size(); i++) {

                    AlgoliaItem item = list.get(i);
                    if (!item.isRegularItem()) {
                        postList.add(item);
                        continue;
                    }

                    postList.add(item);
                }
                if (isAdded() && getActivity() != null) {
                    setColumns();
                }
            }
        }
    }

    private void onMaxItemDistanceReached(List<AlgoliaItem> list, int currentIndex) {
        if (!lastMilestoneAlreadyDisplayed) {
            AlgoliaItem lastItem = new AlgoliaItem();
            lastItem.setAsFinalMilestone();
            postList.add(lastItem);
            lastMilestoneAlreadyDisplayed = true;
            setStopItemsLoad(true);

            itemsOnHold.addAll(list.subList(currentIndex, list.size()));
        }
    }

    public void setStopItemsLoad(boolean stopItemsLoad) {
        // Resuming removes a trailing final milestone first, so the held items appear in its place
        // instead of after it.
        this.stopItemsLoad = stopItemsLoad;
        if (!stopItemsLoad) {
            if (postList != null && !postList.isEmpty() && postList.get(postList
                    .size() - 1).isFinalMilestone()) {
                postList.remove(postList.size() - 1);
            }
            // Held items go through updateList, which appends them and advances nextOffsetToLoad
            // by one page, and the hold list is then emptied.
            updateList(itemsOnHold);
            itemsOnHold.clear();

        }
    }

    public void prepareAndShowServerErrorScreen() {
        if (getActivity() != null) {
            // Shows the error view and wires its retry button; this path runs only when page 0
            // failed, so the reload asks for page 0 again.
            servErrorView.setVisibility(View.VISIBLE);
            final View servErrorInflated = rootView.findViewById(R.id.server_error_inflated);
            ((TextView)servErrorInflated.findViewById(R.id.message)).setText(getResources().getString(R.string.M62RV3));

            servErrorInflated.findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    servErrorInflated.setVisibility(View.GONE);
                    loadMainPostList();
                }
            });
        } else {
            Log.e("AlgoliaItemsFragment", "No se muestra pantalla de error de servidor porque el fragmento no esta ligado a ninguna activity. El dispositivo puede no estar conectado a internet.");
        }
    }

    private boolean hasEmptyMessage() {
        return !emptyMessage.isEmpty();
    }

    protected  void checkItemListIsEmpty(){
        // With restrictOnlyTitle still true the empty view stays hidden, because searchResult will
        // retry without the title restriction first. A non-empty emptyMessage shows the message
        // layout without its retry button; otherwise the default empty layout is shown with its
        // reset button hidden.
        if (postList.isEmpty() && !restrictOnlyTitle) {
            if(hasEmptyMessage()) {

                emptyView.setLayoutResource(R.layout.fragment_show_message);
                emptyView.setVisibility(View.VISIBLE);
                View inflated = rootView.findViewById(R.id.empty_inflated);
                setEmptyViewHeader(inflated);
                ((TextView)inflated.findViewById(R.id.message)).setText(emptyMessage);

                inflated.findViewById(R.id.retry_button).setVisibility(View.GONE);

            }else{
                emptyView.setVisibility(View.VISIBLE);
                View inflated = rootView.findViewById(R.id.empty_inflated);
                setEmptyViewHeader(inflated);

                rootView.findViewById(R.id.no_results_reset).setVisibility(View.GONE);

                Log.e("Empty View", "VISIBLE");
            }
        } else {
            emptyView.setVisibility(View.GONE);

            Log.e("Empty View", "GONE");
        }

    }

    private void setEmptyViewHeader(View inflated) {

        // Picks the banner header when a category banner is visible in the root view, and the
        // search header otherwise.
        View catBanner = rootView.findViewById(R.id.category_banner);
        if(catBanner!=null && catBanner.getVisibility() == View.VISIBLE){
            inflated.findViewById(R.id.banner_header).setVisibility(View.VISIBLE);
            inflated.findViewById(R.id.search_header).setVisibility(View.GONE);
            Log.d("lalala", "banner header");
        }else {
            inflated.findViewById(R.id.banner_header).setVisibility(View.GONE);
            inflated.findViewById(R.id.search_header).setVisibility(View.VISIBLE);
            Log.d("lalala", "search header");
        }
    }

    protected void setPostListListeners() {
        // Clears old listeners before adding one, so reloads do not stack several endless-scroll
        // listeners that would each request pages.
        postListContainer.clearOnScrollListeners();
        RecyclerView.OnScrollListener onScrollListener = getScrollListener();
        postListContainer.addOnScrollListener(onScrollListener);
    }

    protected RecyclerView.OnScrollListener getScrollListener() {
        // Both listener types receive minimumScrollItems and route scrolling to the parallaxer,
        // the load-more trigger to onLoadMoreItems and visibility updates to the bubble logic.
        return layoutType == LAYOUT_TYPE_STAGGERED ?
                new EndlessNotifyScrollListener(minimumScrollItems) {

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        onListScrolled(dy);
                    }

                    @Override
                    public void onLoadMore(int page, int totalItemsCount) {


                        onLoadMoreItems();
                    }

                    @Override
                    public void updateDataBasedUponLastVisible(
                            int lastVisible, int visibleThreshold) {

                        onUpdateDataBasedUponLastVisible(lastVisible, visibleThreshold);
                    }
                } : new EndlessRecyclerLinearScrollListener(minimumScrollItems) {

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        onListScrolled(dy);
                    }

                    @Override
                    public void onLoadMore(int page, int totalItemsCount) {


                        onLoadMoreItems();
                    }

                    @Override
                    public void updateDataBasedUponLastVisible(
                            int lastVisible, int visibleThreshold) {

                        onUpdateDataBasedUponLastVisible(lastVisible, visibleThreshold);
                    }
                };
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Forces the next bubble update to write its text regardless of scroll direction.
        fragmentJustBecameVisible = true;
    }

    protected void onListScrolled(int dy) {

        // Forwards the vertical scroll delta so the header moves with the list.
        if(parallaxer != null) parallaxer.parallax(dy);
    }

    protected void onLoadMoreItems() {
        // Runs on the UI thread and needs an attached activity; the request reuses currentQuery
        // and only moves its page to nextOffsetToLoad.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (!InternetConnectionManager.INSTANCE.isThereConnection()) {
                    ((TrackedActivity) getActivity()).onConnectionLost();
                } else {
                    Log.e("scroll", "cargando offset.: " + nextOffsetToLoad);
                    requestPosts(queryText);
                }
            }
        });
    }


    protected void onUpdateDataBasedUponLastVisible(int lastVisibleItem, int aditionalItems) {

        // A zero threshold schedules the bubble to hide after DISTANCE_BUBBLE_DISAPPEARANCE_TIME
        // seconds, replacing any earlier pending hide; any other value cancels the hide and shows
        // the bubble.
        if (aditionalItems == 0) {
            if (distBubbleScheduledDisappearance != null) distBubbleScheduledDisappearance.cancel(true);
            Runnable distBubbleDisappearance = new Runnable() {
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            hideDistanceBubble();
                        }
                    });
                }
            };
            // The task runs on the executor thread, so it switches to the UI thread before
            // touching views.
            distBubbleScheduledDisappearance =
                    distBubbleDisappearanceExecutor
                            .schedule(distBubbleDisappearance, DISTANCE_BUBBLE_DISAPPEARANCE_TIME, TimeUnit.SECONDS);
        } else {
            if (distBubbleScheduledDisappearance != null) distBubbleScheduledDisappearance.cancel(true);
            showDistanceBubble();
            try {
                AlgoliaItem item = postList.get(lastVisibleItem);

                // The distance is recomputed only for regular items and only once the visible
                // position has moved at least 12 places since the last update, for example from 10
                // to 22.
                if(item.isRegularItem() && (lastVisibleItem < 0 ||
                        Math.abs(lastProcessedItemIndex - lastVisibleItem) >= 12))
                {

                    Float distanceAsFloat= GeolocationManager.INSTANCE.getDistanceToItemInMeters(item) ;

                    if (distanceAsFloat!=null) {
                        // Meters are turned into whole kilometres by integer division before
                        // conversion: 23,456.7 m becomes 23,456 and then 23.
                        long distance = (DistanceManager.getConvertedDistance(distanceAsFloat.intValue()/1000, 0));
                        // Scrolling down shows a larger distance only if it grew, scrolling up a
                        // smaller one only if it shrank, so the bubble never moves against the
                        // scroll direction; a newly visible fragment bypasses both checks.
                        if (lastVisibleItem > lastProcessedItemIndex && distance > lastDisplayedDistance ||
                                (lastVisibleItem < lastProcessedItemIndex && distance < lastDisplayedDistance || fragmentJustBecameVisible)) {

                            String tag_metric = DistanceManager.getMetricSystemTag(getContext()).toLowerCase();
                            String distance_bubble_text = (!TextUtils.isEmpty(locationDescription) ?
                                    getResources().getString(R.string.MMYPQD
                                    ).replace(":1", String.valueOf(distance)).replace(":2", tag_metric).replace(":3", getLocationName(locationDescription))
                                    : getResources().getString(R.string.MRH6O0).replace(":1", String.valueOf(distance)).replace(":2", tag_metric));

                            if(distanceText1 != null) {


                                distanceText1.setText(distance_bubble_text);
                            }
                            if(distanceText2 != null) {
                                distanceText2.setText(distance_bubble_text);

                            }
                            // Saved only when the text was updated, so the 12-position gap is
                            // measured from the last value actually shown.
                            lastProcessedItemIndex = lastVisibleItem;
                            lastDisplayedDistance = distance;
                            fragmentJustBecameVisible = false;
                        }

                    }
                }

            } catch (Exception e) {

                Log.e("burbuja", e.toString());
            }
        }
    }

    public void hideDistanceBubble() {
        if (distanceBubble != null) {
            // Fades over 300 ms and sets INVISIBLE when done, keeping the view's layout space.
            distanceBubble.animate().alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    distanceBubble.setVisibility(View.INVISIBLE);
                }
            });
        }
    }
    public void showDistanceBubble() {
        // Shown only when the second text view already has text, so an empty bubble never fades
        // in.
        if (distanceBubble != null && distanceText2 != null && !TextUtils.isEmpty(distanceText2.getText().toString())) {
            distanceBubble.animate().alpha(1.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    distanceBubble.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * @param visibility {@link #TOGGLE_GRID_SHOW} muestra la lista; cualquier otro valor muestra el loader
     */
    protected void toggleGrid(int visibility) {
        if (visibility == TOGGLE_GRID_SHOW) {
            loadingCircle.setVisibility(View.GONE);
            postListContainer.setVisibility(View.VISIBLE);
        } else {
            loadingCircle.setVisibility(View.VISIBLE);
            postListContainer.setVisibility(View.GONE);
        }
    }


    public void openPost(AlgoliaItem item){
        // Same as the two-argument version without a view to take a preview picture from.
        openPost(item, null);
    }
    @Override
    public void openPost(AlgoliaItem item, View container){
        if(item!=null && item.getLongID() != null) {

            Log.e("AlgoliaItemsFragment", item.getLongID());

            // The item opens in the owner's own ad screen when its user ID equals the logged-in
            // user's long ID; everyone else gets the detail fragment in display_ad_container.
            if (RalmetoLoginManager.INSTANCE.isUserLogged() && item.getUser() != null && item.getUser().getUserID() != null && item.getUser().getUserID().equals(RalmetoLoginManager.INSTANCE.getUserLongID())) {

                Intent intent = new Intent(getActivity(), DisplayMyAdVintageActivity.class);
                intent.putExtra("postPreload", item);
                if (this instanceof AlgoliaSearchFragment) {
                    intent.putExtra("fromSearch", true);
                    // Search subclasses pass the text of the current query along; currentQuery
                    // must already exist here.
                    intent.putExtra("query", currentQuery.getQuery());
                }
                startActivity(intent);
            } else {


                DisplayAdOfferDownFragment newFragment = new DisplayAdOfferDownFragment();
                Bundle arguments = new Bundle();

                arguments.putSerializable("postPreload", item);
                if (PreferencesManager.INSTANCE.read().getBoolean(PREF_USE_WALLAPOP_BUTTONS_PROTOTYPE, false))
                    arguments.putBoolean("wallapopButtonsPrototype", true);

                if (this instanceof AlgoliaSearchFragment) {
                    arguments.putBoolean("fromSearch", true);
                    arguments.putString("query", currentQuery.getQuery());

                }
                if (container != null && container instanceof ImageView) {
                    Drawable draw = ((ImageView) container).getDrawable();
                    if (draw != null && draw instanceof BitmapDrawable) {
                        Bitmap bitmap = ((BitmapDrawable) draw).getBitmap();
                        int size = bitmap.getByteCount();
                        // Bitmaps of 450,000 bytes or more are left out from API 24 on, where
                        // oversized saved bundles can throw TransactionTooLargeException; a
                        // 300x300 ARGB_8888 bitmap (360,000 bytes) is passed, a 400x400 one
                        // (640,000 bytes) is not.
                        if (size < 450_000 || Build.VERSION.SDK_INT < 24) {
                            arguments.putParcelable("previewPic", bitmap);
                        } else {
                            Log.d("Bitmap", "Bitmap skipped size: " + size + " bytes");
                        }
                    }
                }
                newFragment.setArguments(arguments);
                // commitAllowingStateLoss lets the transaction go through even after the activity
                // saved its state, at the cost of losing it if that state is restored.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.display_ad_container, newFragment).commitAllowingStateLoss();

                getActivity().findViewById(R.id.display_ad_container).setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.bottom_layout).setVisibility(View.INVISIBLE);
            }

            // The sell tooltip is hidden in both branches whenever a post opens.
            View sell_tt = getActivity().findViewById(R.id.sell_tooltip);
            if(sell_tt!=null) {
                sell_tt.setVisibility(View.GONE);
            }
        }

    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFiltersAppliedEvent(final FiltersApplianceEvent event) {

        Log.d("Filters", "adentro de onActivityResult");
        Log.d("Filters", "searchParams: " + event.searchParams.toString());
        Log.d("Filters", "sortCriterion: " + event.sortCriterion.toString());
        Log.d("Filters", "priceMin: " + event.priceMin);
        Log.d("Filters", "priceMax: " + event.priceMax);
        Log.d("Filters", "posted within: " + event.postedWithinCriterion.toString());
        Log.d("Filters", "verticals: " + event.verticals);

        // The location description change is recorded before the bubble is reset, so the reset
        // uses the new place name.
        boolean reloadRequired = updateLocationDescription();
        resetDistanceBubbleDistance();
        if(distanceText1!=null) distanceText1.invalidate();
        if(distanceText2!=null) distanceText2.invalidate();

        // Set before the comparison, so the next request rebuilds the query from the current
        // fields even when nothing below changed.
        forceResetQuery = true;
        // Distance comes from rangeID when present, otherwise from custom_range; one of the two
        // must be there for the parse to succeed.
        Integer newDistance = Integer.valueOf(event.searchParams.containsKey("rangeID")
                    ? event.searchParams.get("rangeID") :  event.searchParams.get("custom_range"));

        // A refresh happens only when some filter, the sort, the layout, or the location
        // description differs from the current state; the fields are copied first so onRefresh and
        // buildSearchQuery see the new values.
        if ( !newDistance.equals(distanceFilter) || sortCriterion != event.sortCriterion
                || layoutType != event.layoutType || priceMin != event.priceMin
                || priceMax != event.priceMax || postedWithinCriterion != event.postedWithinCriterion ||
                !TextUtils.equals(verticals, event.verticals) || reloadRequired) {


            distanceFilter = newDistance;
            sortCriterion = event.sortCriterion;
            layoutType=  event.layoutType;
            priceMin =  event.priceMin;
            priceMax = event.priceMax;
            postedWithinCriterion = event.postedWithinCriterion;
            verticals = event.verticals;
            onRefresh();
        }
    }
    public void setForceResetQuery(boolean force) {
        this.forceResetQuery = force;
    }

    public List<TaxonomyCount> getFacetedCategories() {

        return facetedCategories;
    }

    public void searchResult(Query query, JSONObject jsonObject) {

        Log.d(getClass().getSimpleName(), "searchResult - isFragmentVisible: " + isFragmentVisible);

        Log.d(getClass().getSimpleName(), "searchResult - isFragmentVisible: " + isFragmentVisible);

        Log.d(getClass().getSimpleName(), "searchResult - isFragmentWithinPager: " + isFragmentWithinPager);
        Log.i("Algolia", "Query: " + query.getQuery());
        Log.i("Algolia", "Query: " + query.getFilters());

        // Decremented first, so onRefresh can run again once this response is handled, including
        // the title-restriction retry below.
        pendingPageRequests--;
        String pageNumberAsString = "";
        try {
            pageNumberAsString = jsonObject.get("page").toString();
            numberOfResults = jsonObject.getInt("nbHits");
            EventBus.getDefault().post(new NumberOfResultsChangeEvent(numberOfResults));
            Log.i("Algolia", "Resultados totales: " + numberOfResults);
            Log.i("Algolia", "Página: " + pageNumberAsString);
            // Logging the indented response can exhaust memory on large replies, which is why
            // OutOfMemoryError is caught together with JSONException; page and hit count read
            // above stay valid when this line fails.
            Log.d("Algolia", "Response: " + jsonObject.toString(4));
        } catch (JSONException | OutOfMemoryError e) {
            if(e instanceof JSONException)
            e.printStackTrace();

            Log.e("AlgoliaItemsFragment", "No se loggea la response. Puede deberse a un error de parseo JSON o a falta de memoria.");
        }

        JsonParser parser = new JsonParser();
        JsonObject gsonObject;

        try {
            // The org.json object is reparsed into a Gson tree so Gson can map hits into
            // AlgoliaItem objects; on a parse failure the response is dropped with no list update
            // or error screen.
            gsonObject = (JsonObject) parser.parse(jsonObject.toString());
        } catch (JsonParseException e) {
            e.printStackTrace();
            return;
        }
        JsonArray array = gsonObject.getAsJsonArray("hits");
        final Type userListType = new TypeToken<List<AlgoliaItem>>() {
        }.getType();

        itemList = new Gson().fromJson(array, userListType);
        if(getActivity()!=null) {
            for (Item item : itemList) {
                // Preloads each item's smaller picture into Glide's cache so thumbnails appear
                // quickly when bound; skipped when detached.
                Glide.with(getActivity()).load(item.getLesserPictureUrl()).preload();
            }
        }
        // Tracking uses nextOffsetToLoad before updateList advances it, that is the offset of the
        // page just received.
        trackScroll(query.getQuery(), pageNumberAsString, String.valueOf(itemList.size()));

        // A result for a fragment hidden inside a pager is only recorded, with whether it was page
        // 0, instead of updating the list.
        if (!isFragmentVisible && isFragmentWithinPager) {

            isPendingListUpdate = true;
            try {
                isPage0 = jsonObject.getInt("page") == 0;
            } catch (JSONException e) {

                isPage0 = false;
            }
        }else

        {
            // List changes run on the main looper because the RecyclerView and adapter must be
            // touched on the UI thread.
            Runnable o = new Runnable() {
                public void run() {
                    updateList(itemList);

                    populateFacetedCategoriesList();
                    Log.i("Algolia", "List updated");
                    try {
                        // A first page with fewer than 6 hits while searching titles only widens
                        // the search to all searchable attributes and refreshes once; afterwards
                        // restrictOnlyTitle stays false.
                        if (jsonObject.getInt("page") == 0 && itemList.size() < 6 && restrictOnlyTitle) {
                            restrictOnlyTitle = false;
                            onRefresh();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            new Handler(Looper.getMainLooper()).post(o);

        }

        // Facets are stored in both branches above, including when the list update was deferred.
        setFacetedTaxonomies(gsonObject, query);

    }

    public void searchError(Query query, AlgoliaException e) {
        Log.e("Algoliaerror", e.getMessage());
        Log.d("Algoliaerror", "Query: " + query.getQuery());
        pendingPageRequests--;

        // A failure on the first page shows the error screen, since there is nothing to display;
        // later pages are retried silently.
        if (nextOffsetToLoad == 0) {
            Runnable o = new Runnable() {
                public void run() {
                    Log.i("Algolia", "Mostrando pantalla de error");

                    prepareAndShowServerErrorScreen();
                }
            };
            new Handler(Looper.getMainLooper()).post(o);
        } else {
            if (onErrorRetriesLeft > 0) {
                onErrorRetriesLeft--;
                requestPosts(queryText);
            } else {
                onErrorRetriesLeft = MAX_QUERY_RETRIES;
                // After three retries (four failed attempts) the page is skipped. With 30 items
                // per page, a page at offset 60 that keeps failing makes the next load request
                // offset 90 (page 3).
                nextOffsetToLoad += minimumScrollItems; // saltarse el bloque de items que se intentó cargar
            }
        }
    }


    protected void populateFacetedCategoriesList() {
        // Hides the facet layout of the parent fragment; this needs a parent fragment to be
        // present.
        if (getParentFragment().getView() != null) {
            View facetedList = getParentFragment().getView().findViewById(R.id.category_facets_layout);
            if (facetedList != null && facetedList.getVisibility() == View.VISIBLE) {
                facetedList.setVisibility(View.GONE);
            }
        }
    }

    protected void trackScroll(String query, String pageNumberAsString, String hits) {


        // Sends an event once the offset is at least 300 beyond the last tracked one. With
        // lastTrackedOffset -1, offset 0 is not tracked; with 30 items per page the first event is
        // at offset 300, then 600.
        if (nextOffsetToLoad == -1 ||
                nextOffsetToLoad -300 >= lastTrackedOffset) {
            Map<String, String> parameters = new HashMap<>();
            parameters.put("query", query);
            parameters.put("page", pageNumberAsString);
            parameters.put("hits", hits);
            TrackersManager.INSTANCE.trackEvent("scroll", parameters);
            lastTrackedOffset = nextOffsetToLoad;

        }
    }



    protected String getPriceFilterString() {
        // With defaults the result is "PriceValue:0 TO 2147483647"; with priceMin 10 it becomes
        // "PriceValue:10 TO 2147483647 AND PriceValue != 0".
        StringBuilder filterBuilder = new StringBuilder();
        filterBuilder.append("PriceValue");
        filterBuilder.append(":");
        filterBuilder.append(priceMin);
        filterBuilder.append(" TO ");
        filterBuilder.append(priceMax);
        if (priceMin != 0 || priceMax != Integer.MAX_VALUE) {
            filterBuilder.append(" AND ");
            filterBuilder.append(DO_NOT_SHOW_NEGOTIABLES_STRING);
        }
        return filterBuilder.toString();
    }

    protected String getPostedWithinFilterString() {
        StringBuilder filterBuilder = new StringBuilder();
        filterBuilder.append("DateCreate");
        filterBuilder.append(" >= ");
        long current = System.currentTimeMillis();
        // For LAST_24_HOURS the bound is the current time minus 86,400,000 ms, divided by 1000 to
        // get seconds; null or ALL subtract the current time from itself and yield "DateCreate >=
        // 0".
        long fromTimeMillis =
                postedWithinCriterion == null ? current :
                        postedWithinCriterion.equals(PostedWithinCriterion.LAST_24_HOURS) ? TimeUnit.DAYS.toMillis(1) :
                                postedWithinCriterion.equals(PostedWithinCriterion.LAST_7_DAYS) ? TimeUnit.DAYS.toMillis(7) :
                                        postedWithinCriterion.equals(PostedWithinCriterion.LAST_30_DAYS) ?  TimeUnit.DAYS.toMillis(30) : current;


        filterBuilder.append((current - fromTimeMillis)/1000);


        return filterBuilder.toString();
    }

    protected String getVerticalsFilterString() {
        StringBuilder filterBuilder = new StringBuilder();

        // The leading AND lets the result be appended straight after the date clause in
        // buildSearchQuery.
        if(!verticals.equals("")){
            filterBuilder.append(" AND ");
            filterBuilder.append(verticals);
        }
        return filterBuilder.toString();
    }

    protected void setFacetedTaxonomies(JsonObject gsonObject, Query query) {
        // Reads the counts for the facet named by getFacetedLabel; if the response has no facets,
        // or none under that name, the exception is caught before the list is cleared, so the
        // previous counts remain.
        try {
            String facetedLabel = getFacetedLabel(query);
            Log.i("Algolia", "facetedLabel: " + facetedLabel);
            JsonObject facets = gsonObject.getAsJsonObject("facets").getAsJsonObject(facetedLabel);
            Log.i("Algolia", "facets: " + facets.toString());

            facetedCategories.clear();
            for (Map.Entry<String, JsonElement> facetedCategory : facets.entrySet()) {
                // The key "0" is skipped and every other key is parsed as a taxonomy ID, for
                // example {"12": 40} adds taxonomy 12 with count 40.
                if (facetedCategory.getKey().equals("0")) {
                    continue;
                }
                Taxonomy taxonomy = TaxonomiesManager.INSTANCE.findTaxonomy(Integer.valueOf(facetedCategory.getKey()));
                int count = facetedCategory.getValue().getAsInt();
                facetedCategories.add(new TaxonomyCount(taxonomy, count));
            }
        } catch (NullPointerException npe) {
            Log.e("Algolia", "Campo facets no existe");
            npe.printStackTrace();
        }
    }

    protected String getFacetedLabel(Query query) {
        // Subclasses can override this to read another taxonomy level from the same response.
        return "TaxonomyID1";
    }

    @Nullable
    private AlgoliaItem selectItemToPromote(List<RalmetoItem> items) {
        List<RalmetoItem> itemsOnline = getOnlineItems(items);
        if (itemsOnline.isEmpty()) {
            return null;
        }

        Random random = new Random();
        RalmetoItem item = itemsOnline.get(random.nextInt(itemsOnline.size()));



        return item.toAlgoliaItem();
    }

    private List<RalmetoItem> getOnlineItems(List<RalmetoItem> items) {
        List<RalmetoItem> onlineItems = new ArrayList<>();
        for (RalmetoItem item : items) {
            if (item.getStatus().equals("online")) {
                onlineItems.add(item);
            }
        }
        return onlineItems;
    }


    public boolean isSwipeAvailable() {
        // Only the big list layout turns swiping off.
        return layoutType != LAYOUT_TYPE_BIG ;
    }

    protected int getNumberOfColumns() {
        // Column count of the staggered layout manager.
        return 3;
    }


    public boolean areTherePendingRequests() {
        // True while at least one page request is still unanswered.
        return pendingPageRequests > 0;
    }

    @Override
    public boolean is3ColumnsTest() {
        return is3ColumnsTest;
    }

    public void setAsFragmentWithinViewPager(boolean isFragment) {
        // Together with setAsFragmentInitiallyVisible, decides whether searchResult defers the
        // list update.
        this.isFragmentWithinPager = isFragment;
    }

    public void setAsFragmentInitiallyVisible(boolean isInitiallyVisible) {
        // Starts true by default, so list updates are deferred only after a caller marks the
        // fragment hidden.
        this.isFragmentVisible = isInitiallyVisible;
    }

    public void setShowCameraPreview(boolean show){
        mShowCamera = show;
    }

    /**
     * Total hit count (nbHits) from the most recent successful response; 0 before any arrives.
     */
    public int getNumberOfResults(){
        return numberOfResults;
    }
}
