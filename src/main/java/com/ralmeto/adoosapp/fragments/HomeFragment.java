/*
 * Runs the app's home screen: a listing of items that the user can narrow with a text search,
 * voice search, category picks, saved-search deep links and filters. The screen's behaviour is
 * held in a HomeState object (FullListing, PreSearch1/2/3, SearchListing, Disconnected). Each
 * transition builds a new state from the current one and stores it in homeState, which the
 * lifecycle, menu and back callbacks then call into. Toolbar widgets are wired in
 * onCreateOptionsMenu, and most listeners there swap the state or toggle the erase and microphone
 * buttons. processArguments in onCreateView picks the first state, and onStart, onResume and
 * onActivityCreated call that state afterwards. Filter choices and the chosen taxonomy are shared
 * with other screens through PreferencesManager keys such as taxonomySearchId, rangeID and
 * sortCriterion.
 */
package com.ralmeto.adoosapp.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.AbstractHomeActivity;
import com.ralmeto.adoosapp.activities.MainActivity;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.events.FiltersApplianceEvent;
import com.ralmeto.adoosapp.events.LocationPermissionsPasedEvent;
import com.ralmeto.adoosapp.events.MyAdsUpdateEvent;
import com.ralmeto.adoosapp.events.ScrollToTopEvent;
import com.ralmeto.adoosapp.events.TaxonomyChangedEvent;
import com.ralmeto.adoosapp.homestates.Disconnected;
import com.ralmeto.adoosapp.homestates.FullListing;
import com.ralmeto.adoosapp.homestates.HomeState;
import com.ralmeto.adoosapp.homestates.PreSearch1;
import com.ralmeto.adoosapp.homestates.PreSearch2;
import com.ralmeto.adoosapp.homestates.PreSearch3;
import com.ralmeto.adoosapp.homestates.SearchListing;
import com.ralmeto.adoosapp.interfaces.ItemDistanceListener;
import com.ralmeto.adoosapp.interfaces.ResetFiltersListener;
import com.ralmeto.adoosapp.listeners.SearchViewSpeechRecognitionListener;
import com.ralmeto.adoosapp.models.Taxonomy;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.InternetConnectionManager;
import com.ralmeto.adoosapp.utils.LayerClientWrapper;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.ralmeto.adoosapp.utils.SearchViewFormatter;
import com.ralmeto.adoosapp.utils.SecurePreferences;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.layer.sdk.changes.LayerChange;
import com.layer.sdk.changes.LayerChangeEvent;
import com.layer.sdk.listeners.LayerChangeEventListener;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;
import com.sbrukhanda.fragmentviewpager.FragmentVisibilityListener;
import com.zendesk.util.StringUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The HomeState objects are given this fragment in their constructors and callbacks (onResume,
 * onQueryChange, goBack and others). The getters and setters at the end expose the toolbar, search
 * view, layouts, query, parameters and items list through the AbstractHomeActivity contract.
 */
public class HomeFragment extends BaseFragment
        implements AbstractHomeActivity,
        ItemDistanceListener,
        ResetFiltersListener,
        LayerChangeEventListener,
        FragmentVisibilityListener {
    /**
     * Argument key whose value is compared with the search, view and deepLinkSavedSearch action
     * names in processArguments.
     */
    public static final String BUNDLE_HOME_ACTION = "action";
    public static final String BUNDLE_ACTION_DEEP_LINK_SAVED_SEARCH = "deepLinkSavedSearch";
    public static final String BUNDLE_ACTION_VIEW = "view";
    public static final String BUNDLE_LANDING_SEARCH = "landingSearch";
    public static final String BUNDLE_ACTION_SEARCH = "search";
    /**
     * An empty query; onActivityCreated falls back to it when the restored bundle holds no query.
     */
    public static final String QUERY_DEFAULT = "";
    public static final String TAXONOMY_DEFAULT = "0";
    public static final String RANGE_DEFAULT = "0";
    public static final String MIN_PRICE_DEFAULT = "0";
    public static final String MAX_PRICE_DEFAULT = "0";
    /**
     * This and the next code are both answered in onActivityResult by refreshing the list, so both
     * location screens end the same way.
     */
    private static final int REQ_CHANGE_LOCATION = 562;
    public static final int REQ_QUICK_CHANGE_LOCATION = 563;
    /**
     * Request code for the category picker; its OK result carries a serialized Taxonomy under the
     * "taxonomy" extra.
     */
    public static final int SEARCH_CATEGORIES = 1722;
    /**
     * The key's mere presence in the arguments, with any value, makes startSearch place the
     * SearchListing over a fresh PreSearch1.
     */
    public static final String BUNDLE_FROM_DEEPLINK = "fromDeeplink";


    /**
     * Key used by onSaveInstanceState and onActivityCreated to carry the typed query across
     * recreation.
     */
    public static final String INSTANCE_QUERY = "query";
    public static final String INSTANCE_IS_SEARCH_EXPANDED = "isSearchExpanded";
    /**
     * Read with getLong, and only when the action is deepLinkSavedSearch.
     */
    public static final String BUNDLE_SAVED_SEARCH_ID = "savedSearchId";
    public static final String BUNDLE_FROM_BROWSE_TAB = "fromBrowseTab";

    /**
     * Location permission request code, matched in onRequestPermissionsResult; it must differ from
     * PERMISSION_TO_RECORD_AUDIO.
     */
    private final int MY_PERMISSIONS_REQUEST = 123;

    /**
     * Last non-empty typed text, or the query from the arguments. A non-empty value lets
     * startSearch show the filter tooltip.
     */
    private String query = QUERY_DEFAULT;
    /**
     * Current screen state. It is replaced rather than mutated, and each new state receives the
     * previous one as a constructor argument.
     */
    private HomeState homeState;
    private boolean isSearchViewExpanded = false;
    /**
     * Filled by storeSearchParams and returned as the live stack by getSearchHistory.
     */
    private Stack<HashMap<String, String>> searchHistory = new Stack<>();
    /**
     * Null until setItemsFragment is called.
     */
    private AlgoliaItemsFragment itemsFragment;
    /**
     * Set when location permission is denied and cleared when the explanation dialog is shown.
     * This defers the dialog to the next onResume.
     */
    private boolean isLocationDialogPending = false;
    /**
     * Found in onCreateOptionsMenu. Until then updateMessageBadge has nothing to update and does
     * nothing.
     */
    private TextView itemMessagesBadgeTextView;
    /**
     * Either merged into or replaced by startSearch, depending on the kind of search.
     */
    private Map<String, String> searchParams = new HashMap<>();
    private TextView titleView;
    private TextView subtitleView;
    private ImageView titleLogo;
    protected Toolbar mainToolbar;
    private View rootView;
    private View presearchLayout;
    /**
     * True between the recognizer's onStart and onEnd callbacks. While true, onQueryTextChange
     * keeps the microphone visible and leaves query untouched.
     */
    private boolean isListening = false;
    private Menu menu;
    /**
     * Null until onCreateOptionsMenu runs. startSearch checks for that; onBackPressed and
     * startSpeechRecognizer use it directly.
     */
    public SearchView searchView;
    /**
     * Preference flag written false once the tooltip has been shown, so the filter tooltip appears
     * at most once per preference store.
     */
    private final String PREF_SHOW_TOOLTIP = "showTooltip";
    private ToolTipView tooltip;
    private static final int PERMISSION_TO_RECORD_AUDIO = 456;
    /**
     * Recreated on every microphone start and released in onDestroy.
     */
    private SpeechRecognizer speechRecognizer;

    public HomeFragment() {
        // Gives the fragment an empty arguments bundle when its creator sets none.
        // processArguments then reaches its final branch and starts a FullListing.
        setArguments(new Bundle());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Needed so onCreateOptionsMenu runs, which is where searchView and the toolbar buttons
        // get their listeners.
        setHasOptionsMenu(true);

        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        MobileAds.initialize(getActivity().getApplicationContext(), getString(R.string.admob_app_id));

        // A null bundle means first creation rather than recreation, so the launch and home-list
        // analytics events fire once per fresh screen.
        if (savedInstanceState == null) {
            Log.d(getClass().getSimpleName(), "onCreate: bundle null, se llama a loadMainFragment");
            HashMap<String, String> param = null;
            // Layer is connected only for logged-in users, and only then is the userId attached; a
            // guest launch is tracked with null parameters.
            if (RalmetoLoginManager.INSTANCE.isUserLogged()) {
                LayerClientWrapper.INSTANCE.getLayerClient().connect();
                param = new HashMap<>();
                param.put("userId", RalmetoLoginManager.INSTANCE.getUserLongID());
            }
            TrackersManager.INSTANCE.trackEvent("app_launch", param);
            TrackersManager.INSTANCE.trackEvent("Home List", null);
        }

        // Installing the toolbar as the support action bar is what getSupportActionBar later
        // returns.
        mainToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mainToolbar);

        titleView = (TextView) rootView.findViewById(R.id.toolbar_title);
        subtitleView = (TextView) rootView.findViewById(R.id.toolbar_subtitle);
        titleLogo = (ImageView) rootView.findViewById(R.id.app_logo);
        // Tapping the logo posts a ScrollToTopEvent on the default EventBus.
        titleLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new ScrollToTopEvent());
            }
        });

        presearchLayout = rootView.findViewById(R.id.main_presearch_layout);
        // rootView is set by now, so at least the toolbar container's offset is cleared.
        resetViewsTranslation();

        // homeState is chosen here, before onStart, onActivityCreated and onResume call into it.
        // The saved-search branch is the exception, because it sets the state only when the
        // request answers.
        processArguments(getArguments());
        // setShowAds stores true whatever value is passed.
        setShowAds(RalmetoApplication.ShowAds);
        requestLocationPermissions();

        View savedSearchesListView = rootView.findViewById(R.id.saved_search_horizontal_listview);
        // On ACTION_DOWN inside the horizontal saved-search list, the parent home_pager is told
        // not to intercept. Horizontal drags then scroll the list instead of flipping pages.
        // Returning false lets the list still receive the event.
        savedSearchesListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ViewPager root = (ViewPager) getParentFragment().getView().findViewById(R.id.home_pager);
                    root.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });

        return rootView;
    }

    @Override
    public void setTitle(CharSequence title) {
        // The subtitle is hidden on every title change, so setSubtitle has to be called after
        // setTitle to stay visible.
        subtitleView.setVisibility(View.GONE);
        if (titleView != null) {
            titleView.setText(title);
        }
        // An empty title shows the logo instead. Setting "" therefore switches the toolbar to logo
        // mode.
        if (title.toString().isEmpty()) {
            titleLogo.setVisibility(View.VISIBLE);
        } else {
            titleLogo.setVisibility(View.GONE);
        }
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        if (subtitleView != null) {
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setListening(boolean listening) {
        isListening = listening;
    }

    @Override
    public HomeState getHomeState() {
        return homeState;
    }

    @Override
    public void onResume() {
        super.onResume();

        homeState.onResume(this);

        // The preference defaults (range 2, taxonomy 1, newest sort, staggered layout) are the
        // exact values areFiltersDefault accepts. With nothing stored yet the icon gets the
        // neutral colour.
        colorizeFiltersIndicator(PreferencesManager.INSTANCE.read().getInt("rangeID", 2),
                PreferencesManager.INSTANCE.read().getInt("taxonomySearchId", 1),
                PreferencesManager.INSTANCE.read().getInt("sortCriterion", R.id.sort_radio_newest),
                PreferencesManager.INSTANCE.read().getInt("catListLayout", AlgoliaItemsFragment.LAYOUT_TYPE_STAGGERED));

        // The dialog is shown here rather than inside onRequestPermissionsResult, which only sets
        // the flag.
        if (isLocationDialogPending) {
            showLocationPermissionsConfirmationDialog();
        }
    }

    @Override
    public void onFragmentVisible() {
        colorizeFiltersIndicator(PreferencesManager.INSTANCE.read().getInt("rangeID", 2),
                PreferencesManager.INSTANCE.read().getInt("taxonomySearchId", 1),
                PreferencesManager.INSTANCE.read().getInt("sortCriterion", R.id.sort_radio_newest),
                PreferencesManager.INSTANCE.read().getInt("catListLayout", AlgoliaItemsFragment.LAYOUT_TYPE_STAGGERED));
        updateMessageBadge();
        resetViewsTranslation();
        ((MainActivity) getActivity()).showBottomLayout();
    }

    /**
     * Actualiza el taxonomy con el taxonomy por defecto o simplemente llama a startSearch con el taxonomy guardado.
     */
    private void updateTaxonomy() {
        int taxonomyId = FiltersFragment.getDefaultTaxonomy().getID();
        Integer taxonomySearchId = PreferencesManager.INSTANCE.read().getInt("taxonomySearchId", taxonomyId);
        if (taxonomySearchId == taxonomyId) {
            homeState = new FullListing(this, homeState, true);
        } else {
            Map<String, String> searchParams = new HashMap<>();
            searchParams.put("taxonomyID", String.valueOf(taxonomySearchId));
            searchParams.put("vertical_filters", PreferencesManager.INSTANCE.read().getString("vertical_filters", ""));
            startSearch(searchParams, true, true);
        }
    }

    /**
     * Habilita o no el viewpager para que se pueda deslizar o no.
     */
    private void setPagingEnabled() {
        // Swiping between pages follows what the items list reports. The cast requires the parent
        // fragment to be a HomePagerFragment.
        boolean isSwipeAvailable = itemsFragment.isSwipeAvailable();
        ((HomePagerFragment) getParentFragment()).setPagingEnabled(isSwipeAvailable);
    }

    private void showTooltip() {
        // The tooltip is anchored to the action_filters view. Writing false right after showing it
        // keeps later searches from showing it again.
        boolean showTooltip = PreferencesManager.INSTANCE.read().getBoolean(PREF_SHOW_TOOLTIP, true);

        if (showTooltip) {
            ToolTipRelativeLayout toolTipRelativeLayout = (ToolTipRelativeLayout) rootView.findViewById(R.id.filter_tooltip);

            tooltip = toolTipRelativeLayout.showToolTipForView(new ToolTip()
                    .withColor(ContextCompat.getColor(getActivity(), R.color.orange))
                    .withContentView(getActivity().getLayoutInflater().inflate(R.layout.layout_tooltip_filter, null))
                    .withShadow()
                    .withAnimationType(ToolTip.AnimationType.NONE), rootView.findViewById(R.id.action_filters));

            PreferencesManager.INSTANCE.edit().putBoolean(PREF_SHOW_TOOLTIP, false).apply();
        }
    }

    private void hideTooltip() {
        // Only removes the view; tooltip keeps its reference afterwards.
        if (tooltip != null) {
            tooltip.remove();
        }
    }

    @Override
    public void onFragmentInvisible() {
        hideTooltip();
    }

    /**
     * Enum-sort version of the indicator tint. Pink marks any non-default filter and
     * translucent_black0 marks the defaults; SRC_ATOP recolours the icon's drawable in place.
     */
    private void colorizeFiltersIndicator(@Nullable Integer rangeID, @Nullable Integer taxonomyID,
                                          AlgoliaItemsFragment.SortCriterion sortCriterion, int catListLayout) {
        if (!areFiltersDefault(rangeID, taxonomyID, sortCriterion, catListLayout)) {
            Drawable filterDrawable = ((ImageView) rootView.findViewById(R.id.action_filters)).getDrawable();
            filterDrawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.pink_fluo), PorterDuff.Mode.SRC_ATOP);
        } else {
            Drawable filterDrawable = ((ImageView) rootView.findViewById(R.id.action_filters)).getDrawable();
            filterDrawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.translucent_black0), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Integer-sort version, where the sort is a radio button id, as stored in the sortCriterion
     * preference.
     */
    private void colorizeFiltersIndicator(@Nullable Integer rangeID, @Nullable Integer taxonomyID, int sortCriterion, int catListLayout) {
        if (!areFiltersDefault(rangeID, taxonomyID, sortCriterion, catListLayout)) {
            Drawable filterDrawable = ((ImageView) rootView.findViewById(R.id.action_filters)).getDrawable();
            filterDrawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.pink_fluo), PorterDuff.Mode.SRC_ATOP);
        } else {
            Drawable filterDrawable = ((ImageView) rootView.findViewById(R.id.action_filters)).getDrawable();
            filterDrawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.translucent_black0), PorterDuff.Mode.SRC_ATOP);
        }
    }

    private boolean areFiltersDefault(@Nullable Integer rangeID, @Nullable Integer taxonomyID,
                                      AlgoliaItemsFragment.SortCriterion sortCriterion, int catListLayout) {
        // Defaults are newest-first sort, range null or 2, taxonomy null, 1 or -1, and the
        // staggered layout. Example: range 3 with everything else default returns false, so the
        // icon turns pink.
        return (sortCriterion.equals(AlgoliaItemsFragment.SortCriterion.BY_DATE_CREATED_DESC) &&
                (rangeID == null || rangeID.equals(2)) &&
                (taxonomyID == null || taxonomyID.equals(1) || taxonomyID.equals(-1)) &&
                catListLayout == AlgoliaItemsFragment.LAYOUT_TYPE_STAGGERED);
    }

    private boolean areFiltersDefault(@Nullable Integer rangeID, @Nullable Integer taxonomyID, int sortCriterion, int catListLayout) {
        // Same rule as the enum version, with R.id.sort_radio_newest standing for newest-first.
        return (sortCriterion == R.id.sort_radio_newest &&
                (rangeID == null || rangeID.equals(2)) &&
                (taxonomyID == null || taxonomyID.equals(1) || taxonomyID.equals(-1)) &&
                catListLayout == AlgoliaItemsFragment.LAYOUT_TYPE_STAGGERED);
    }

    /**
     * Delivered on the main thread because it changes view colours. The taxonomy comes from
     * preferences, where startSearch stores it, not from the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFiltersAppliedEvent(FiltersApplianceEvent event) {
        try {
            // Integer.parseInt throws NumberFormatException for a missing or non-numeric rangeID.
            // The exception is swallowed, so the indicator keeps its previous color.
            colorizeFiltersIndicator(Integer.parseInt(event.searchParams.get("rangeID"))
                    , PreferencesManager.INSTANCE.read().getInt("taxonomySearchId", 1)
                    , event.sortCriterion
                    , event.layoutType
            );
        } catch (NumberFormatException ignore) {
        }
    }

    /**
     * No thread mode is given, so EventBus delivers on the posting thread. Without an items list
     * there is nothing to refresh and only the log line runs.
     */
    @Subscribe
    public void onEvent(MyAdsUpdateEvent event) {
        Log.i(getClass().getSimpleName(), "Se actualizaron mis anuncios, se debe refrescar el listado principal.");
        if (itemsFragment != null) {
            itemsFragment.onRefresh();
            Log.d(getClass().getSimpleName(), "Se llamo a onRefresh() del AlgoliaItemsFragment");
        }
    }

    /**
     * Another screen changed the stored taxonomy; updateTaxonomy decides between a full listing
     * and a category search.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTaxonomyChangedEvent(TaxonomyChangedEvent event) {
        updateTaxonomy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so Layer changes reach
        // onChangeEvent only while the fragment is started.
        LayerClientWrapper.INSTANCE.getLayerClient().registerEventListener(this);
        // homeState must already exist here; processArguments sets it in onCreateView, which runs
        // first.
        homeState.trackState(this);
    }

    @Override
    public void onStop() {
        LayerClientWrapper.INSTANCE.getLayerClient().unregisterEventListener(this);
        super.onStop();
    }

    @Override
    public void onChangeEvent(LayerChangeEvent layerChangeEvent) {
        // Only conversation inserts and updates refresh the badge. Message changes and
        // conversation deletes leave it as it is.
        List<LayerChange> changes = layerChangeEvent.getChanges();
        for (LayerChange change : changes) {
            switch (change.getObjectType()) {
                case MESSAGE:
                    switch (change.getChangeType()) {
                        case INSERT:
                            break;
                        case UPDATE:
                            break;
                    }
                    break;
                case CONVERSATION:
                    switch (change.getChangeType()) {
                        case INSERT:
                            updateMessageBadge();
                            break;
                        case UPDATE:
                            updateMessageBadge();
                            break;
                        case DELETE:
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Metodo que actualiza el contador de los mensajes sin leer el el menu de la app.
     */
    private void updateMessageBadge() {
        // The badge shows the count only when it is above zero and a user is logged in. Otherwise
        // it is hidden, so a logged-out user never sees a stale count.
        Long unreadMessagesCount = LayerClientWrapper.INSTANCE.getUnreadConversationsCount();
        if (itemMessagesBadgeTextView != null) {
            if (unreadMessagesCount > 0 && RalmetoLoginManager.INSTANCE.isUserLogged()) {
                itemMessagesBadgeTextView.setVisibility(View.VISIBLE);
                itemMessagesBadgeTextView.setText(String.valueOf(unreadMessagesCount));
            } else {
                itemMessagesBadgeTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Método que se encarga de realizar el request para obtener los permisos de locación.
     */
    public void requestLocationPermissions() {
        // Runtime permissions exist from Marshmallow on; older versions are granted at install and
        // skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED)) {
                // A stored locationPermissionRejected flag suppresses the system prompt entirely;
                // that preference is not written in this class.
                if (!PreferencesManager.INSTANCE.read().getBoolean("locationPermissionRejected", false)) {
                    requestPermissions(
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            MY_PERMISSIONS_REQUEST);
                }
            }
        }
    }

    /**
     * En el evento onRequestPermissionsResult se implementa la lógica para cada uno
     * de los resultados posibles de pedir permisos de locación y de audio.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // The request codes are distinct, so each result reaches exactly one branch.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    itemsFragment.onRefresh();
                    EventBus.getDefault().post(new LocationPermissionsPasedEvent());
                } else {
                    Log.e("PostAd", "No se garantizaron los permisos para el manejo" +
                            " de la camara, se sale de la actividad.");
                    isLocationDialogPending = true;
                }
                return;
            }
            case PERMISSION_TO_RECORD_AUDIO:
                // Audio permission granted from the microphone button resumes that flow by
                // starting recognition; a denial does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSpeechRecognizer();
                }
        }
    }

    /**
     * Se muestra el fragmento de alerta con los permisos necesarios.
     */
    private void showLocationPermissionsConfirmationDialog() {
        // The flag is cleared first so a single denial produces one dialog, not one per resume.
        isLocationDialogPending = false;
        LocationPermissionsDialog permissionsDialog = new LocationPermissionsDialog();
        permissionsDialog.show(getChildFragmentManager(), permissionsDialog.getClass().getName());
    }

    private void setShowAds(Double valueShowAds) {
        //Mostrar anuncios
        PreferencesManager.INSTANCE.edit().putBoolean("showAds", true).apply();
        Log.i("ShowAds", "1 (true)");
    }

    @Override
    public void startSearch(Map<String, String> searchParams, boolean forceSearch, boolean internalSearch) {

        //Si el searchParam contiene taxonomyID se guarda como principal.
        if (searchParams.containsKey("taxonomyID")) {
            String taxonomySearchKey = searchParams.get("taxonomyID");
            SecurePreferences.Editor securePreferenceEditor = PreferencesManager.INSTANCE.edit();
            // Integer.valueOf throws NumberFormatException for a non-numeric taxonomyID. commit
            // writes synchronously, so the new id is readable at once by onFiltersAppliedEvent and
            // the filters screen.
            securePreferenceEditor.putInt("taxonomySearchId", Integer.valueOf(taxonomySearchKey));
            // Choosing a taxonomy clears the vertical filters that belonged to the previous one.
            securePreferenceEditor.putString("vertical_filters", "");
            securePreferenceEditor.commit();
        }
        if (internalSearch || homeState instanceof PreSearch3) {
            this.searchParams.putAll(searchParams);
        } else {
            this.searchParams = searchParams;
        }
        // The arguments bundle is kept for the fragment's whole life, so once BUNDLE_FROM_DEEPLINK
        // is present every later search also builds on a new PreSearch1.
        if (getArguments() != null && getArguments().containsKey(HomeFragment.BUNDLE_FROM_DEEPLINK)) {
            homeState = new SearchListing(this, new PreSearch1(this, homeState, true), true, forceSearch);
        } else {
            homeState = new SearchListing(this, homeState, true, forceSearch);
            //Ya que se hizo la busqueda se puede mostrar el tooltip, solo si se había ingresado una query válida
            if (!TextUtils.isEmpty(query)) {
                showTooltip();
            }
        }
        // Skipped when the menu has not been built yet, as when processArguments runs during
        // onCreateView.
        if (searchView != null) {
            searchView.clearFocus();
            isSearchViewExpanded = false;
            searchView.onActionViewCollapsed();
        }
    }

    /**
     * Metodo que se encarga de almacenar los searchParams que venían en el intent y que deben ser
     * guardados para su uso posterior.
     *
     * @param searchParams parámetros de búsqueda a guardar en el historial
     */
    @Override
    public void storeSearchParams(HashMap<String, String> searchParams) {
        // Entries are pushed here and never popped in this class; getSearchHistory hands out the
        // same stack.
        searchHistory.push(searchParams);
    }

    @Override
    public Stack<HashMap<String, String>> getSearchHistory() {
        return searchHistory;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        // Inflated items are cleared. The chat, filters, back and search controls are views inside
        // the toolbar layout, found with findViewById on mainToolbar.
        menu.clear();
        this.menu = menu;
        //Encontar el teto del bagde
        View chatView = mainToolbar.findViewById(R.id.action_chat);
        // The badge is hidden first, then updateMessageBadge shows it if there are unread
        // conversations.
        itemMessagesBadgeTextView = (TextView) chatView.findViewById(R.id.badge_textView);
        itemMessagesBadgeTextView.setVisibility(View.GONE);
        updateMessageBadge();
        ImageView vi = (ImageView) chatView.findViewById(R.id.badge_icon_button);
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMessages();
            }
        });

        final View filtersImageButton = mainToolbar.findViewById(R.id.action_filters);
        filtersImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilters();
            }
        });

        View prevImageButton = mainToolbar.findViewById(R.id.action_back);
        prevImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) mainToolbar.findViewById(R.id.action_search);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        new SearchViewFormatter()
                .setSearchIconResource(R.drawable.ic_search_darker, true, true)
                .setSearchHintText(getString(R.string.MCGSAD))
                .setSearchTextColorResource(R.color.translucent_black0)
                .setSearchHintColorResource(R.color.light_gray)
                .setSearchIconColor(R.color.darker_gray)
                .setSearchCloseIconResource(android.R.color.transparent)
                .setSearchCloseIconEnabled(false)
                .setSearchPlateBackGroundResource(R.drawable.background_round)
                .format(searchView);

        /*
            Los botones para la eliminacion del texto y el microfono son botones que se añaden al
            SearchView para esto se añaden al search_plate que es el mismo xml que usa la libreria
            para mostrar el searchview
        */
        View buttonsContainer = createButtonContainer();
        final View eraseBtn = buttonsContainer.findViewById(R.id.toolbar_erase_button);
        final View microphoneBtn = buttonsContainer.findViewById(R.id.toolbar_microphone_button);
        /*
        Los siguientes OnClickListerner son usados para capturar el press en el boton de collapse del
        SearchView y en el los botones del search y realizar los cambio de viewstate necesario mientras
        el usuario interactua con el SearchView.
         */
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            // Closing the search view returns to the full listing. Returning false keeps
            // SearchView's own close handling.
            @Override
            public boolean onClose() {
                Log.d("searchview", "onClose");
                homeState = new FullListing(HomeFragment.this, homeState, false);
                isSearchViewExpanded = false;
                return false;
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View searchViewInstance) {
                SearchView sView = (SearchView) searchViewInstance;
                Log.d("searchview", "onSearchClick");
                // Tapping the search icon from search results opens PreSearch2 with an empty
                // query. From any other state it opens PreSearch1 with the field expanded but
                // unfocused and non-focusable, so no text entry starts yet.
                if (homeState instanceof SearchListing) {
                    homeState = new PreSearch2(HomeFragment.this, homeState, true);
                    homeState.onQueryChange("", HomeFragment.this);
                } else {
                    homeState = new PreSearch1(HomeFragment.this, homeState, true);
                    sView.onActionViewExpanded();
                    sView.clearFocus();
                    sView.setFocusable(false);
                }
                isSearchViewExpanded = true;
            }
        });
        final TextView searchViewTextView = (TextView) searchView.findViewById(R.id.search_src_text);
        searchViewTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        searchViewTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // When the unfocused field is touched in PreSearch1 or PreSearch3, ACTION_DOWN
                // moves to PreSearch2 and shows erase for existing text or the microphone for
                // none. Returning false lets the touch still reach the text field.
                if (!searchViewTextView.hasFocus() && (homeState instanceof PreSearch1 || homeState instanceof PreSearch3)) {
                    switch (motionEvent.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            homeState = new PreSearch2(HomeFragment.this, homeState, true);
                            if (StringUtils.isEmpty(searchView.getQuery().toString())) {
                                eraseBtn.setVisibility(View.GONE);
                                microphoneBtn.setVisibility(View.VISIBLE);
                            } else {
                                eraseBtn.setVisibility(View.VISIBLE);
                                microphoneBtn.setVisibility(View.GONE);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            break;
                    }
                }
                return false;
            }
        });

        /*Using final to be accessed within listener*/
        final SearchView sView = searchView;
        Log.d("Home Fragment", "setOnQueryTextListener");
        sView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                Log.d("searchview", "onQuerySubmit");
                // A submitted query is an external search: it replaces the params with {query:s}
                // unless the state is PreSearch3. Returning true marks the submit as handled by
                // this listener.
                HashMap<String, String> param = new HashMap<>();
                param.put("query", s);
                startSearch(param, true, false);
                sView.clearFocus();
                isSearchViewExpanded = false;
                searchView.onActionViewCollapsed();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                Log.d("Home Fragment", s);
                //Condicion para diferenciar el estado del microfono
                if (!StringUtils.isEmpty(s) && !isListening) {
                    eraseBtn.setVisibility(View.VISIBLE);
                    microphoneBtn.setVisibility(View.GONE);
                    query = s;
                } else {
                    eraseBtn.setVisibility(View.GONE);
                    microphoneBtn.setVisibility(View.VISIBLE);
                }
                // Every text change reaches the state, even while listening. Returning false
                // leaves SearchView's default handling in place.
                homeState.onQueryChange(s, HomeFragment.this);
                return false;
            }
        });

        // The state is told last, after every toolbar view it may touch has been looked up and
        // wired.
        homeState.onCreateOptionsMenu(this);
    }

    /**
     * El método creatButtonsContainer tine como funcionalidad añadir al SearchView los botones
     * necesarios para el reconocimiento de voz así como para la eliminación del texto una vez
     * que se tiene.
     * Es importante resaltar que los botones se añaden al search_plate que es el mismo xml que
     * se encarga de mostrar la libreria para el SearchView.
     *
     * @return view containing the new buttons
     */
    private View createButtonContainer() {
        ViewGroup searchPlate = (ViewGroup) searchView.findViewById(R.id.search_plate);
        // The container is inflated into search_plate only if absent, so rebuilding the menu does
        // not stack duplicate buttons. Its listeners are reassigned each time.
        View container = searchPlate.findViewById(R.id.toolbar_searchview_buttons);

        if (container == null) {
            container = ViewGroup.inflate(getContext(),
                    R.layout.toolbar_searchview_buttons_container,
                    searchPlate).findViewById(R.id.toolbar_searchview_buttons);
        }

        container.findViewById(R.id.toolbar_erase_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search-click listener may have made the view non-focusable, so focus is
                // restored before clearing. setQuery with false clears without submitting, and
                // onQueryTextChange then shows the microphone.
                searchView.setFocusable(true);
                searchView.requestFocusFromTouch();
                searchView.setQuery("", false);
            }
        });

        container.findViewById(R.id.toolbar_microphone_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 23 no runtime permission is needed. Otherwise an ungranted permission
                // is requested, and startSpeechRecognizer runs from onRequestPermissionsResult on
                // approval.
                if (Build.VERSION.SDK_INT < 23) {
                    startSpeechRecognizer();
                } else {
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        startSpeechRecognizer();
                    } else {
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_TO_RECORD_AUDIO);
                    }
                }

            }
        });

        return container;
    }

    /**
     * El método startSpeechRecognizer tiene como funcionalidad comenzar a escuchar en lenguaje
     * seleccionado una vez que se creó un objeto de tipo SpeechRecognizer y que se tiene lista la
     * interfaz del microfono para indicarle al usuario que se encuentra escuchando.
     * Este metodo utiliza el SearchViewSpeechRecognitionListener para realizar la acción del
     * speechRecognizer.
     */
    private void startSpeechRecognizer() {
        // Both views are found through searchView because createButtonContainer inflated them into
        // its search plate.
        ImageView microphoneBtn = (ImageView) searchView.findViewById(R.id.toolbar_microphone_button);
        TextView touchToSpeak = (TextView) searchView.findViewById(R.id.toolbar_microphone_message);
        // The previous recognizer is destroyed so repeated taps do not leave several listening at
        // once.
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getContext());
        // The listener's start and end hooks drive isListening, which onQueryTextChange reads to
        // keep the microphone visible during recognition.
        speechRecognizer.setRecognitionListener(new SearchViewSpeechRecognitionListener(getActivity(), microphoneBtn, touchToSpeak, searchView) {
            @Override
            protected void onStart() {
                HomeFragment.this.setListening(true);
            }

            @Override
            protected void onEnd() {
                HomeFragment.this.setListening(false);
            }
        });
        Intent speechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getContext().getPackageName());
        // Partial results are requested, so text can arrive in several steps before the final
        // result.
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        String locale = getCurrentLocaleString();
        Log.d(getClass().getSimpleName(), "Recognizer language: " + locale);
        // The device locale string, for example "es_MX", sets the recognition language.
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, locale);

        speechRecognizer.startListening(speechRecognizerIntent);
    }

    /**
     * El método getCurrentLocaleString tiene como funcionalidad obtener el lenguaje que se está usando
     * actualmente en el teléfono del usuario.
     *
     * @return current language
     */
    public String getCurrentLocaleString() {
        String locale = "";
        // From API 24 the configuration holds a locale list and the first entry is used; older
        // versions expose a single locale field.
        if (Build.VERSION.SDK_INT >= 24) {
            locale = getResources().getConfiguration().getLocales().get(0).toString();
        } else {
            locale = getResources().getConfiguration().locale.toString();
        }
        return locale;
    }

    /**
     * Método manejador del click en el menú de mensajes.
     */
    public void openMessages() {
        // The messages page belongs to the parent pager, so the parent must be a
        // HomePagerFragment.
        HomePagerFragment homePagerFragment = (HomePagerFragment) getParentFragment();
        homePagerFragment.showMessagesPage();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The state decides which toolbar items are shown each time the menu is prepared.
        homeState.onPrepareOptionsMenu(this, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The Up button behaves like back; any other item goes to the superclass.
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Método manejador del click en el menú de filtros.
     */
    public void openFilters() {
        HomePagerFragment homePagerFragment = (HomePagerFragment) getParentFragment();
        homePagerFragment.showFiltersPage();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // homeState itself is not saved. After recreation it is rebuilt from the arguments in
        // onCreateView, and only the query and expansion flag come back.
        outState.putString(INSTANCE_QUERY, query);
        outState.putBoolean(INSTANCE_IS_SEARCH_EXPANDED, isSearchViewExpanded);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // getString returns null when the key is missing, which the check below turns into the
            // default.
            query = savedInstanceState.getString(INSTANCE_QUERY);
            isSearchViewExpanded = savedInstanceState.getBoolean(INSTANCE_IS_SEARCH_EXPANDED, false);
        }

        if (query == null) {
            query = QUERY_DEFAULT;
        }

        // Without a connection the state starts as Disconnected before onPostResume is called on
        // it.
        if (!InternetConnectionManager.INSTANCE.isThereConnection()) {
            onConnectionLost();
        }

        homeState.onPostResume(this);
    }

    /**
     * Cuando se recupera la conexión a internet, se reinicia el flujo.
     */
    @Override
    public void onConnectionRestored() {
        // The flow starts again from a fresh FullListing, whatever state was showing before.
        homeState = new FullListing(this, homeState, true);
    }

    /**
     * Cuando se pierde la conexión a internet, se inicia el estado de Disconnected.
     */
    @Override
    public void onConnectionLost() {
        homeState = new Disconnected(this, homeState, true);
    }

    public void onBackPressed() {
        // goBack returns false when the state does not handle back itself. In that case the
        // activity closes only in a root state; otherwise nothing happens.
        if (!(homeState.goBack(this))) {
            Log.d("goback", "super");
            if (homeState.isRootState()) {
                getActivity().finish();
            }
        } else {
            Log.d("goback", "new FullListing");
            // The third FullListing argument depends on whether an AlgoliaItemsFragment already
            // sits in the child fragment manager: false when it does, true when it does not.
            if (getChildFragmentManager().findFragmentByTag(AlgoliaItemsFragment.class.getSimpleName()) != null) {
                homeState = new FullListing(this, homeState, false);
            } else {
                homeState = new FullListing(this, homeState, true);
            }
            //Se borra la busqueda del taxonomia que se hizo para evitar cuando se vuelva al home buscar sobre el mismo taxonomia.
            SecurePreferences.Editor securePreferenceEditor = PreferencesManager.INSTANCE.edit();
            // The default taxonomy is stored again so the next full listing does not reuse the
            // category just searched.
            securePreferenceEditor.putInt("taxonomySearchId", FiltersFragment.getDefaultTaxonomy().getID());
            securePreferenceEditor.commit();
            isSearchViewExpanded = false;
            // Uses searchView directly, so back can be handled only after onCreateOptionsMenu has
            // run.
            searchView.setIconified(true);
            searchView.onActionViewCollapsed();

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A picked category becomes an external taxonomy search and is tracked as categoryId1.
        // getSerializableExtra is cast straight to Taxonomy, so an OK result must carry that
        // extra.
        if (requestCode == SEARCH_CATEGORIES && resultCode == Activity.RESULT_OK) {
            HashMap<String, String> param = new HashMap<>();
            param.put("taxonomyID", String.valueOf(((Taxonomy) intent.getSerializableExtra("taxonomy")).getID()));

            startSearch(param, true, false);

            HashMap<String, String> values = new HashMap<>();
            values.put("categoryId1", String.valueOf(((Taxonomy) intent.getSerializableExtra("taxonomy")).getID()));
            TrackersManager.INSTANCE.trackEvent("Category List", values);
        }

        // After either location screen the list is reset and refreshed. The distance bubble is
        // reset only when the is_mock_location preference is false.
        if ((requestCode == REQ_CHANGE_LOCATION || requestCode == REQ_QUICK_CHANGE_LOCATION) && resultCode == Activity.RESULT_OK) {
            if (!PreferencesManager.INSTANCE.read().getBoolean("is_mock_location", false)) {
                itemsFragment.resetDistanceBubbleDistance();
            }
            itemsFragment.setForceResetQuery(true);
            itemsFragment.onRefresh();
        }
    }

    @Override
    public void resetViewsTranslation() {
        Log.d(getClass().getSimpleName(), "resetview");
        // Each step is guarded, so the method can run before the views or the list exist, as it
        // does in onCreateView.
        if (rootView != null) {
            View container = rootView.findViewById(R.id.toolbar_container);
            if (container != null) {
                // Cancels any vertical offset left on the toolbar container, such as one from
                // scrolling the list.
                container.setTranslationY(0);
            }
        }

        if (itemsFragment != null && itemsFragment.getParallaxer() != null) {
            itemsFragment.getParallaxer().resetViewsTranslation();
        }
    }

    @Override
    public void onDestroy() {
        // Trackers are torn down with the fragment, and the recognizer is released so it stops
        // listening.
        TrackersManager.INSTANCE.tearDownTrackers();
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
            speechRecognizer = null;
        }
        super.onDestroy();
    }

    /**
     * Procesa los argumentos del fragmento.
     *
     * @param bundle Los argumentos del fragmento, puede ser NULL.
     */
    private void processArguments(@Nullable Bundle bundle) {
        if (bundle == null) {
            Log.d("State", "Intent NULO");
            homeState = new FullListing(this, homeState, true);
        } else if (!TextUtils.isEmpty(bundle.getString(BUNDLE_HOME_ACTION)) && bundle.getString(BUNDLE_HOME_ACTION).equals(BUNDLE_ACTION_SEARCH)) {
            Log.d("DeepLink", "newIntent: ACTION SEARCH");
            Log.e(getClass().getSimpleName(), "handleToolbarSearch");
            query = bundle.getString("query", QUERY_DEFAULT);
            String taxonomyID = bundle.getString("taxonomyID", "");
            HashMap<String, String> searchParams = new HashMap<>();
            searchParams.put("query", query);
            // An empty taxonomyID is left out so the search does not store an empty category.
            if (!taxonomyID.isEmpty()) {
                searchParams.put("taxonomyID", taxonomyID);
            }
            startSearch(searchParams, true, false);
        } else if (!TextUtils.isEmpty(bundle.getString(BUNDLE_HOME_ACTION)) && bundle.getString(BUNDLE_HOME_ACTION).equals(BUNDLE_ACTION_VIEW)) {
            Log.d("DeepLink", "newIntent: ACTION VIEW");
            query = bundle.getString("query", QUERY_DEFAULT);
            HashMap<String, String> searchParams = new HashMap<>();
            searchParams.put("query", query);
            // A view action carries only a query and is not forced, unlike the search action
            // above.
            startSearch(searchParams, false, false);
        } else if (bundle.containsKey("searchParams")) {
            Log.d("DeepLink", "newIntent: EXTRA SEARCH PARAMS");
            startSearch((HashMap<String, String>) bundle.getSerializable("searchParams"), false, false);
        } else if (!TextUtils.isEmpty(bundle.getString(BUNDLE_HOME_ACTION)) && bundle.getString(BUNDLE_HOME_ACTION).equals(BUNDLE_ACTION_DEEP_LINK_SAVED_SEARCH) && bundle.containsKey(BUNDLE_SAVED_SEARCH_ID)) {
            Log.e(getClass().getSimpleName(), "deepLinkSavedSearch");
            // The request completes later, so homeState stays unchanged until its response calls
            // startSearch.
            performSavedSearch(bundle.getLong(BUNDLE_SAVED_SEARCH_ID));
        } else if (bundle.containsKey(BUNDLE_LANDING_SEARCH)) {
            startSearch((HashMap<String, String>) bundle.getSerializable(BUNDLE_LANDING_SEARCH), false, false);
        } else {
            homeState = new FullListing(this, homeState, true);
        }
    }

    /**
     * Realiza el request de busqueda de la informacion del SavedSearch.
     *
     * @param savedSearchId Id de la SavedSearch que se está abriendo
     */
    public void performSavedSearch(long savedSearchId) {
        // Builds a GET request to the searches URL followed by "/" and the id, then enqueues it.
        // The response becomes an external, non-forced search through the listener below.
        RequestBuilder requestBuilder =
                new RequestBuilder(Request.Method.GET, RalmetoUrls.INSTANCE.getSearchesUrl() + "/" + savedSearchId,
                        new SearchRequestResponseListener(this), new SearchRequestErrorListener());
        requestBuilder.enqueue();
    }

    /**
     * Response listener para la respuesta del request de SavedSearch.
     */
    private static class SearchRequestResponseListener implements Response.Listener<JSONObject> {

        /**
         * WeakReference para el fragmento propietario, de esta forma evitamos posibles leaks y crashes.
         */
        private final WeakReference<Fragment> fragmentWeakReference;

        public SearchRequestResponseListener(Fragment fragment) {
            this.fragmentWeakReference = new WeakReference<Fragment>(fragment);
        }

        @Override
        public void onResponse(JSONObject response) {
            HomeFragment fragment = (HomeFragment) fragmentWeakReference.get();
            if (fragment != null) {
                // The org.json response is reparsed into a Gson tree. The anonymous TypeToken
                // subclass keeps the HashMap<String, String> type information that erasure would
                // otherwise lose.
                JsonParser parser = new JsonParser();
                JsonElement jsonElement = parser.parse(response.toString());

                Type searchParamsType = new TypeToken<HashMap<String, String>>() {
                }.getType();

                HashMap<String, String> searchParams = new Gson().fromJson(jsonElement, searchParamsType);

                fragment.startSearch(searchParams, false, false);
            }
        }

    }

    /**
     * Error listener para el request de SavedSearch.
     */
    private static class SearchRequestErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e(getClass().getName(), "No se pudo obtener la búsqueda");
            VolleyLog.e(getClass().getName(), error.getMessage());

        }

    }

    // ItemDistanceListener methods.
    @Override
    public void onItemDistanceChange(int distance) {
        // Distance changes are only logged here.
        Log.d(getClass().getSimpleName(), "Distance: " + String.valueOf(distance));
    }

    // region ResetFiltersListener implementation.

    @Override
    public void resetFilters() {
        // Resetting filters returns to the full listing and keeps the current searchParams map as
        // it is.
        homeState = new FullListing(this, homeState, false);
    }

    // endregion
    // region Getters and Setters

    @Override
    public AlgoliaItemsFragment getItemsFragment() {
        return itemsFragment;
    }

    @Override
    public void setItemsFragment(AlgoliaItemsFragment itemsFragment) {
        this.itemsFragment = itemsFragment;
    }

    @Override
    public String getQuery() {
        return query;
    }

    @Override
    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public View getPresearchLayout() {
        return presearchLayout;
    }

    @Override
    public View getFacetsLayout() {
        // Looked up on each call rather than cached.
        return rootView.findViewById(R.id.category_facets_layout);
    }

    @Override
    public SearchView getSearchView() {
        return searchView;
    }

    @Override
    public Map<String, String> getSearchParams() {
        // Returns the live map that startSearch merges into, so changes made by callers are seen
        // here too.
        return searchParams;
    }

    @Override
    public Menu getMenu() {
        return menu;
    }

    @Override
    public ActionBar getSupportActionBar() {
        // Returns the toolbar installed in onCreateView via setSupportActionBar.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public Toolbar getToolbar() {
        return mainToolbar;
    }

    // endregion
}
