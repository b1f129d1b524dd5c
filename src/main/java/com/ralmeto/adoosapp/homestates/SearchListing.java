/*
 * Shows search results for the search parameters held by main, and keeps track of whether that
 * search is already one of the user's saved searches. The constructor records the search in
 * recent-search preferences and reports it for tracking. loadView builds the arguments for a new
 * AlgoliaSearchFragment from the params and stored preferences, then pushes it onto main's child
 * back stack. A GET request fetches saved searches, and its static listener compares each one with
 * the current search to set searchIsSaved. saveSearchAsFavorite posts the search, but only after
 * that fetch has filled savedSearchesList, and sends the user through login first when needed.
 */
package com.ralmeto.adoosapp.homestates;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.AbstractHomeActivity;
import com.ralmeto.adoosapp.activities.RalmetoLoginActivity;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.constants.DistanceConstants;
import com.ralmeto.adoosapp.fragments.AlgoliaItemsFragment;
import com.ralmeto.adoosapp.fragments.AlgoliaSearchFragment;
import com.ralmeto.adoosapp.fragments.FiltersFragment;
import com.ralmeto.adoosapp.helpers.Parallaxer;
import com.ralmeto.adoosapp.interfaces.OnLoginCompletedCallback;
import com.ralmeto.adoosapp.models.Taxonomy;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.GeolocationManager;
import com.ralmeto.adoosapp.utils.InternetConnectionManager;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.ralmeto.adoosapp.utils.TaxonomiesManager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchListing extends HomeState {

    /**
     * True when the current search matches a saved search. It is reset to false whenever a fetch
     * starts, and set true on a match or after a successful save.
     */
    private boolean searchIsSaved = false;
    /**
     * Stays null until SearchesResponseListener parses a reply. While it is null,
     * saveSearchAsFavorite returns silently; each successful save appends its params here.
     */
    private List<Map<String, String>> savedSearchesList = null;
    /**
     * Set by the login callback so that onPostResume retries the save once the login screen
     * finishes. It is cleared only after a save request is enqueued.
     */
    private boolean pendingSaveSearch = false;
    /**
     * Kept so that the static listeners, through their weak references, and saveToLastTaxonomies
     * can reach the search params and a Context.
     */
    private AbstractHomeActivity main;
    private AlgoliaSearchFragment itemsFragment;

    /**
     * The constructor runs saveToLastSearches and saveToLastTaxonomies only when
     * saveToLastSearches is true. trackState runs for every construction.
     */
    public SearchListing(AbstractHomeActivity main, HomeState parent, boolean loadNewView, boolean saveToLastSearches) {
        super(main, parent, loadNewView);
        this.main = main;
        if(saveToLastSearches) {

            if (savedSearchesList != null) {
                FiltersFragment.saveToLastSearches(main.getSearchParams(), savedSearchesList);
            } else {
                FiltersFragment.saveToLastSearches(main.getSearchParams());
            }
            saveToLastTaxonomies();
        }
        trackState(main);
        // Comparing against the literal handles a missing action. A state opened from a
        // saved-search deep link starts as saved; any other state waits for the fetch.
        if("deepLinkSavedSearch".equals(main.getArguments().get("action"))){
            searchIsSaved = true;
        } else {
            searchIsSaved = false;
        }
    }

    /**
     * Reads the JSON string array stored under lastTaxonomiesIds, appends the current taxonomyID
     * and writes the array back with apply(), which commits asynchronously. Nothing is
     * deduplicated or capped: a stored ["5"] with taxonomy 5 becomes ["5","5"].
     */
    private void saveToLastTaxonomies()
    {
        if (main.getSearchParams().containsKey("taxonomyID")){
            Type type = new TypeToken<ArrayList<String>>(){}.getType();
            // The "[]" default makes the first use start from an empty list rather than from null.
            ArrayList<String> lastTaxonomiesIdsUsed= new Gson().fromJson(PreferencesManager.INSTANCE.read().getString("lastTaxonomiesIds", "[]"),type);
            lastTaxonomiesIdsUsed.add(main.getSearchParams().get("taxonomyID"));

            String lastTaxonomiesJson= new Gson().toJson(lastTaxonomiesIdsUsed);
            PreferencesManager.INSTANCE.edit()
                    .putString("lastTaxonomiesIds", lastTaxonomiesJson)
                    .apply();
        }
    }

    /**
     * The order is: start the saved-status fetch, reset view translations, create and configure
     * the fragment, swap it in on the back stack, hide the presearch layout, then apply the
     * parallaxer and the toolbar.
     */
    @Override
    public void loadView(final AbstractHomeActivity main) {

        // The request is asynchronous, so searchIsSaved reads false until SearchesResponseListener
        // answers.
        updateSavedStatusOfCurrentSearch(main);

        // Reset toolbar and location bar translation to initial
        // state (when entering to search listing)
        main.resetViewsTranslation();

        // A fresh fragment is created on every load and handed to main before its location text
        // and distance bubble are touched.
        itemsFragment = new AlgoliaSearchFragment();
        main.setItemsFragment(itemsFragment);

        // Update address into location bar
        itemsFragment.updateLocationDescription();
        itemsFragment.resetDistanceBubbleDistance();

        Map<String, String> searchParams = main.getSearchParams();
        Bundle args = new Bundle();
        // Every search is limited to items with PhotoNumber>0. A category adds an AND clause, so
        // taxonomyID "12" gives "PhotoNumber>0 AND Taxonomies=12".
        String numericFilters = "PhotoNumber>0";
        if (searchParams != null) {
            if (searchParams.containsKey("query")) {
                main.setQuery(searchParams.get("query"));
                args.putString("text_filter", searchParams.get("query"));

                main.setTitle(searchParams.get("query"));
            }
            // Integer.valueOf throws NumberFormatException on a non-numeric id. An id of "0" adds
            // no category clause and sets no title.
            if (searchParams.containsKey("taxonomyID") && Integer.valueOf(searchParams.get("taxonomyID")) != 0) {
                numericFilters = "PhotoNumber>0 AND Taxonomies=" + searchParams.get("taxonomyID");
                Taxonomy taxonomy = TaxonomiesManager.INSTANCE.findTaxonomy(Integer.valueOf(searchParams.get("taxonomyID")));
                // When a query is present it already holds the title, so the category name becomes
                // the subtitle; otherwise the category name is the title.
                if (taxonomy != null) {
                    if (searchParams.containsKey("query")) {
                        main.setSubtitle(main.getContext().getResources().getString(taxonomy.getName()));
                    } else {
                        main.setTitle(main.getContext().getResources().getString(taxonomy.getName()));
                    }
                }
            }
            // Only set when searchParams is non-null. With null params the text, numeric and
            // distance arguments are all left out of the bundle.
            args.putString("numeric_filters_query", numericFilters);

            // A rangeID of 1000000 is passed straight through as metres. Any other non-zero id is
            // looked up in DistanceConstants, and a missing or zero id falls back to the stored
            // rangeID preference, which defaults to 2.
            if (searchParams.containsKey("rangeID") && Integer.valueOf(searchParams.get("rangeID")) != 0) {
                if (Integer.valueOf(searchParams.get("rangeID")) == 1000000){
                    args.putInt("distance_filters",1000000);
                }else{
                    args.putInt("distance_filters",DistanceConstants.findById(Integer.valueOf(searchParams.get("rangeID"))).getDistanceInMeters());
                }
            }else{
                args.putInt("distance_filters", DistanceConstants.findById(PreferencesManager.INSTANCE.read().getInt("rangeID", 2)).getDistanceInMeters());
            }
        }
        args.putBoolean("header_enabled", true);
        args.putBoolean("tabs_enabled" , false);
        // The sort and posted-within preferences store enum constant names. valueOf throws
        // IllegalArgumentException if a stored string matches no constant.
        String sortCriterionTag  = AlgoliaItemsFragment.SortCriterion.BY_DATE_CREATED_DESC.name();
        args.putSerializable("sort_criteria", AlgoliaItemsFragment.SortCriterion.valueOf(PreferencesManager.INSTANCE.read().getString("sortCriterionTag", sortCriterionTag)));
        String postedWithinCriterionTag  = AlgoliaItemsFragment.PostedWithinCriterion.ALL.name();
        args.putSerializable("posted_within_criteria", AlgoliaItemsFragment.PostedWithinCriterion.valueOf(PreferencesManager.INSTANCE.read().getString("postedWithinCriterionTag", postedWithinCriterionTag)));
        // The defaults of 0 and Integer.MAX_VALUE leave the price range open when no bounds have
        // been stored.
        Integer bundle_price_min = PreferencesManager.INSTANCE.read().getInt("priceMinSearch",0);
        Integer bundle_price_max = PreferencesManager.INSTANCE.read().getInt("priceMaxSearch",Integer.MAX_VALUE);
        args.putInt("bundle_price_min",bundle_price_min);
        args.putInt("bundle_price_max", bundle_price_max);
        args.putString("bundle_vertical_filters_key", PreferencesManager.INSTANCE.read().getString("vertical_filters", ""));

        itemsFragment.setArguments(args);
        // The fragment's own filters bar is turned off for this state.
        itemsFragment.setUseFiltersBar(false);

        ((Fragment)main).getChildFragmentManager().popBackStack();
        ((Fragment)main).getChildFragmentManager().beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_in_from_right,  // enter
                        R.anim.slide_out_to_right)
                .add(R.id.main_frame_container, itemsFragment, itemsFragment.getClass().getSimpleName())
                .addToBackStack(itemsFragment.getClass().getSimpleName())
                .commit();

        // The presearch layout may be absent, so it is hidden only when main returns one.
        if(main.getPresearchLayout() != null){
            main.getPresearchLayout().setVisibility(View.GONE);
        }

        // Needs main's view and its host Activity to exist, because getParallaxer looks views up
        // in both.
        itemsFragment.setParallaxer(getParallaxer(main));
        deployToolbarConfiguration(main);
    }

    /**
     * Casts main's map, so a non-HashMap implementation would throw ClassCastException here.
     */
    public HashMap<String, String> getSearchParams() {
        return (HashMap<String, String>) main.getSearchParams();
    }

    /**
     * Re-runs the previous search from main's history and returns false. When the history is empty
     * the pop throws EmptyStackException, and HomeState's default back handling decides instead.
     */
    @Override
    public boolean goBack(AbstractHomeActivity main) {
        try {
            main.startSearch(main.getSearchHistory().pop(), false, false);
            return false;
        } catch(EmptyStackException e) {
            return super.goBack(main);
        }
    }

    /**
     * The refresh runs only when a results fragment exists and the query is non-empty, so searches
     * by category alone are not rechecked on resume.
     */
    @Override
    public void onResume(AbstractHomeActivity main) {
        if (main.getItemsFragment() != null) {
            if (!TextUtils.isEmpty(main.getQuery())) {
                updateSavedStatusOfCurrentSearch(main);
            }
        }
    }

    /**
     * Completes a save that the login callback requested before the login screen closed.
     */
    @Override
    public void onPostResume(AbstractHomeActivity main) {
        if (pendingSaveSearch) {
            saveSearchAsFavorite(main);
        }
    }

    /**
     * Applies both the toolbar setup and a new parallaxer to main's current items fragment, which
     * must be non-null at this point.
     */
    @Override
    public void onCreateOptionsMenu(AbstractHomeActivity main) {
        deployToolbarConfiguration(main);
        main.getItemsFragment().setParallaxer(getParallaxer(main));
    }

    /**
     * The bottom bar is found in the host Activity, while the toolbar container and location bar
     * come from main's own view, which must already be created. The first list is paired with 3
     * and the bottom bar with 1.
     */
    private Parallaxer getParallaxer(AbstractHomeActivity main) {

        View bottomBar = ((Fragment)main).getActivity().findViewById(R.id.bottom_layout);

        Parallaxer parallaxer = new Parallaxer(((Fragment)main).getActivity(),

                // Views to move elapsing half of their own height
                Arrays.asList(((Fragment)main).getView().findViewById(R.id.toolbar_container),
                        ((Fragment)main).getView().findViewById(R.id.location_bar_layout),
                        main.getFacetsLayout()),
                3,

                // Views to move elapsing their own height
                Arrays.asList(bottomBar),
                1);

        return parallaxer;
    }

    @Override
    public void onPrepareOptionsMenu(AbstractHomeActivity main, Menu menu) {
        deployToolbarConfiguration(main);
    }

    @Override
    public boolean isRootState() {
        return false;
    }

    /**
     * Posts the query, the default locale's country code and the taxonomyID when present. A query
     * "bike" with taxonomyID "3" under locale es_AR sends {query=bike, countryID=AR,
     * taxonomyID=3}. The request is fire-and-forget, and its listeners only log.
     */
    @Override
    public void trackState(AbstractHomeActivity main) {
        Map<String, String> options = new HashMap<>();
        String query = "";
        if(main.getSearchParams().containsKey("query")) {
            query = main.getSearchParams().get("query");
            options.put("query", query);
        }

        // Tracking is skipped when there is no query key or the query is empty.
        if(query.equals("")) {
            Log.d("searchtrack", "No se trackea la busqueda pues no hay query o esta vacia.");
            return;
        }

        options.put("countryID", Locale.getDefault().getCountry());

        if(main.getSearchParams().containsKey("taxonomyID")) {
            options.put("taxonomyID", main.getSearchParams().get("taxonomyID"));
        } else {
            Log.d("searchtrack",
                    "No se especifico el taxonomyId de la busqueda. La request se envia sin este campo.");
        }

        RequestBuilder request =
                new RequestBuilder(
                        Request.Method.POST,
                        RalmetoUrls.INSTANCE.getSearchTrackUrl(),
                        options,
                        new SearchTrackResponseListener(),
                        new SearchTrackErrorListener()
                );
        request.enqueue();
    }

    /**
     * Shows the search, filters, title and back controls and hides the logo, chat, subtitle,
     * centre title and following views. The search field is then refilled with the current query.
     */
    @Override
    public void deployToolbarConfiguration(AbstractHomeActivity main) {
        main.getToolbar().findViewById(R.id.app_logo).setVisibility(View.GONE);
        main.getToolbar().findViewById(R.id.action_chat).setVisibility(View.GONE);
        main.getToolbar().findViewById(R.id.action_search).setVisibility(View.VISIBLE);
        main.getToolbar().findViewById(R.id.action_filters).setVisibility(View.VISIBLE);
        main.getToolbar().findViewById(R.id.toolbar_title).setVisibility(View.VISIBLE);
        main.getToolbar().findViewById(R.id.toolbar_subtitle).setVisibility(View.GONE);
        main.getToolbar().findViewById(R.id.toolbar_center_title).setVisibility(View.GONE);
        main.getToolbar().findViewById(R.id.action_following).setVisibility(View.GONE);
        main.getToolbar().findViewById(R.id.action_back).setVisibility(View.VISIBLE);

        //Load last search query
        String query = getLastQuery(main);
        ((SearchView) main.getToolbar().findViewById(R.id.action_search)).setQuery(query, false);

        //Turn off microphone button on toolbar
        ImageView microphone_button = (ImageView) main.getToolbar().findViewById(R.id.toolbar_microphone_button);
        // findViewById returns null when a layout lacks these views, so the microphone is greyed
        // and its message hidden only when they exist.
        if(microphone_button != null) microphone_button.setColorFilter(ContextCompat.getColor(main.getContext(), R.color.light_gray));
        View microphone_message = main.getToolbar().findViewById(R.id.toolbar_microphone_message);
        if(microphone_message != null) microphone_message.setVisibility(View.GONE);
    }

    /**
     * The checks run in order: connectivity, then a loaded savedSearchesList, then login, then the
     * POST. Both early returns leave pendingSaveSearch untouched, so a pending save is tried again
     * on the next onPostResume.
     */
    private void saveSearchAsFavorite(AbstractHomeActivity main) {
        if(!InternetConnectionManager.INSTANCE.isThereConnection()) {
            Toast.makeText(main.getContext(), InternetConnectionManager.INSTANCE.NO_CONNECTION_MESSAGE, Toast.LENGTH_LONG).show();
            return;
        }

        if (savedSearchesList == null) { // Searches list is initialized when the updateSavedStatusOfCurrentSearch() request is successfully completed.
            return;
        }

        // After login, the callback marks the save as pending and closes the login Activity, so
        // this state's onPostResume calls saveSearchAsFavorite again.
        OnLoginCompletedCallback loginCompletedCallback = new OnLoginCompletedCallback() {
            @Override
            public void call(Context context) {
                pendingSaveSearch = true;
                ((Activity)context).finish();
            }
        };

        if (!RalmetoLoginManager.INSTANCE.isUserLogged()) {
            RalmetoLoginManager.INSTANCE.setOnLoginCompletedCallback(loginCompletedCallback);
            Intent login = new Intent(main.getContext(), RalmetoLoginActivity.class);
            main.getContext().startActivity(login);
        } else {
            // params refers to main's own map, so the coordinate puts below also change main's
            // live search params. When main has no map, a new one holding only the query is sent.
            Map<String, String> params = null;
            if (main.getSearchParams() != null) {
                params = main.getSearchParams();
            } else {
                params = new HashMap<>();
                params.put("query", main.getQuery());
            }
            // Coordinates are added only when the is_mock_location preference is true and
            // GeolocationManager has a mock location.
            if(PreferencesManager.INSTANCE.read().getBoolean("is_mock_location", false) && GeolocationManager.INSTANCE.getMockLocation() != null){
                params.put("latitude", String.valueOf(GeolocationManager.INSTANCE.getMockLocation().getLatitude()));
                params.put("longitude", String.valueOf(GeolocationManager.INSTANCE.getMockLocation().getLongitude()));
            }
            Toast.makeText(main.getContext(), R.string.MUQR4Y, Toast.LENGTH_SHORT).show();
            RequestBuilder request =
                    new RequestBuilder(
                            Request.Method.POST,
                            RalmetoUrls.INSTANCE.getSearchesUrl(),
                            params,
                            new SaveSearchResponseListener(this),
                            new SaveSearchErrorListener(this)
                    );

            request.enqueue();
            // Cleared as soon as the request is queued. A failure in SaveSearchErrorListener shows
            // a toast but does not set it again.
            pendingSaveSearch = false;
        }
    }

    // Reviso que una saved search coincida con la busqueda actual
    private boolean isSearchMatched(AbstractHomeActivity main, Map<String, String> savedSearch) {
        // Debo evitar que crashee al acceder a campos inexistetes
        String query = !TextUtils.isEmpty(savedSearch.get("query")) ? savedSearch.get("query") : "";
        // A missing taxonomy, price or range key on either side counts as "0", and a missing or
        // empty saved query counts as "".
        String taxonomyId = savedSearch.containsKey("taxonomyID") ? savedSearch.get("taxonomyID") : "0";
        String minPrice = savedSearch.containsKey("priceMin") ? savedSearch.get("priceMin") : "0";
        String maxPrice = savedSearch.containsKey("priceMax") ? savedSearch.get("priceMax") : "0";
        String rangeID = savedSearch.containsKey("rangeID") ? savedSearch.get("rangeID") : "0";

        String currentTaxonomyId = "0";
        String currentMinPrice = "0";
        String currentMaxPrice = "0";
        String currentRangeID = "0";

        if (main.getSearchParams() != null) {
            currentTaxonomyId = main.getSearchParams().containsKey("taxonomyID") ? main.getSearchParams().get("taxonomyID") : "0";
            currentMinPrice = main.getSearchParams().containsKey("priceMin") ? main.getSearchParams().get("priceMin") : "0";
            currentMaxPrice = main.getSearchParams().containsKey("priceMax") ? main.getSearchParams().get("priceMax") : "0";
            currentRangeID = main.getSearchParams().containsKey("rangeID") ? main.getSearchParams().get("rangeID") : "0";
        }

        // The saved query is compared with main.getQuery(), not with searchParams. Each of the
        // four fields must then be string-equal, so "03" does not match "3". Saved {query=bike,
        // taxonomyID=3} and current query bike with params {taxonomyID=3, rangeID=0} match,
        // because both prices default to "0".
        if (query.equals(main.getQuery())) {
            Log.d("SavedSearches", "Hay una búsqueda guardada coincidente con la query actual.");

            if (taxonomyId.equals(currentTaxonomyId)){
                Log.d("SavedSearches", "Hay una búsqueda guardada coincidente con el taxonomyID actual.");
            } else {
                return false;
            }
            if (minPrice.equals(currentMinPrice)){
                Log.d("SavedSearches", "Hay una búsqueda guardada coincidente con el minPrice actual.");
            } else {
                return false;
            }
            if (maxPrice.equals(currentMaxPrice)){
                Log.d("SavedSearches", "Hay una búsqueda guardada coincidente con el maxPrice actual.");
            } else {
                return false;
            }
            if (rangeID.equals(currentRangeID)){
                Log.d("SavedSearches", "Hay una búsqueda guardada coincidente con el rangeID actual.");
            } else {
                return false;
            }
            Log.i("SavedSearches", "La búsqueda actual ya está guardada.");
            return true;
        }

        return false;
    }

    /**
     * Only the first page, offset 0 and limit 20, is fetched, so only those saved searches are
     * compared with the current search.
     */
    protected void updateSavedStatusOfCurrentSearch(AbstractHomeActivity main) {

        searchIsSaved = false;

        // Retrieve the saved searches list to check if the current search is already saved on it.
        Map<String, String> params = new HashMap<>();
        params.put("offset", "0");
        params.put("limit", "20"); // Fetch up to 20 saved searches.

        String searchesUrl = RalmetoUrls.INSTANCE.loadParams(RalmetoUrls.INSTANCE.getSearchesUrl(), params);
        RequestBuilder request =
                new RequestBuilder(
                        Request.Method.GET,
                        searchesUrl,
                        new SearchesResponseListener(this),
                        new SearchesErrorListener(this)
                );

        request.enqueue();
    }

    /**
     * Returns null when main has no params or no query key. That value is passed to
     * SearchView.setQuery.
     */
    protected String getLastQuery(AbstractHomeActivity main) {
        String query = null;
        Map<String, String> params =  main.getSearchParams();
        if (params != null) {
            query = params.get("query");
        }
        return query;
    }

    /**
     * Like the other request listeners here, it holds the state weakly so a pending request does
     * not keep the state alive; if the state is collected, the callback skips it. The cast to
     * SearchListing holds because the state only ever passes itself.
     */
    private static class SaveSearchErrorListener implements Response.ErrorListener {
        private final WeakReference<HomeState> homeStateWeakReference;

        public SaveSearchErrorListener(HomeState homeState) {
            homeStateWeakReference = new WeakReference<>(homeState);
        }

        @Override
        public void onErrorResponse(VolleyError e) {
            if (e.networkResponse != null) {
                Log.e(AbstractHomeActivity.class.getName(), "ErrorN°: " + e.networkResponse.statusCode);
            } else {
                Log.e(AbstractHomeActivity.class.getName(), "Error: " + e.getMessage());
            }
            TrackersManager.INSTANCE.trackEvent("error_save_search", null);

            SearchListing homeState = (SearchListing)homeStateWeakReference.get();
            if (homeState != null) {
                Toast.makeText(homeState.main.getContext(), "*Your search could not be saved as favorite. Check your internet connection.*", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Marks the search saved and adds main's own params map to savedSearchesList, so later
     * matching sees it without another fetch. The same map also gains savedSearchId; optString
     * yields "" when the reply lacks that key.
     */
    private static class SaveSearchResponseListener implements Response.Listener<JSONObject> {
        private final WeakReference<HomeState> homeStateWeakReference;

        public SaveSearchResponseListener(HomeState homeState) {
            homeStateWeakReference = new WeakReference<>(homeState);
        }

        @Override
        public void onResponse(JSONObject response) {
            Log.d(AbstractHomeActivity.class.getName(), "Búsqueda guardada");

            SearchListing homeState = (SearchListing)homeStateWeakReference.get();
            if (homeState != null) {
                homeState.searchIsSaved = true;

                Map<String, String> savedSearchMap = homeState.main.getSearchParams();
                savedSearchMap.put("savedSearchId", response.optString("savedSearchId"));
                homeState.savedSearchesList.add(savedSearchMap);

                Toast.makeText(homeState.main.getContext(), R.string.MA379D, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only logs and tracks the failure. searchIsSaved keeps the false set when the fetch started,
     * and savedSearchesList keeps its previous value, which is still null after a first failed
     * fetch, so saving stays blocked.
     */
    private static class SearchesErrorListener implements Response.ErrorListener {
        private final WeakReference<HomeState> homeStateWeakReference;

        public SearchesErrorListener(HomeState homeState) {
            homeStateWeakReference = new WeakReference<>(homeState);
        }

        @Override
        public void onErrorResponse(VolleyError e) {
            SearchListing homeState = (SearchListing)homeStateWeakReference.get();
            if (homeState != null) {
                if (e != null && e.networkResponse != null) {
                    Log.e(homeState.main.getClass().getName(), "ErrorN°: " + e.networkResponse.statusCode);
                } else {
                    Log.e(homeState.main.getClass().getName(), "Error al solicitar las búsquedas guardadas");
                }

                TrackersManager.INSTANCE.trackEvent("error_get_search", null);
                Log.d(homeState.main.getClass().getName(), "Hubo un error al actualizar el estado de saved de la current search. Busqueda guardada = " + homeState.searchIsSaved);

            }
        }
    }

    /**
     * Parses the "searches" array into string maps, replaces savedSearchesList, and stops at the
     * first entry that isSearchMatched accepts.
     */
    private static class SearchesResponseListener implements Response.Listener<JSONObject> {
        private final WeakReference<HomeState> homeStateWeakReference;

        public SearchesResponseListener(HomeState homeState) {
            homeStateWeakReference = new WeakReference<>(homeState);
        }

        @Override
        public void onResponse(JSONObject response) {
            SearchListing homeState = (SearchListing)homeStateWeakReference.get();
            if (homeState != null) {
                Type listType = new TypeToken<List<Map<String, String>>>() {}.getType();
                List<Map<String, String>> searchesList = null;
                try {
                    // response.get throws JSONException when "searches" is absent. The early
                    // return then leaves both the list and the false flag unchanged.
                    searchesList = new Gson().fromJson(new JsonParser().parse(response.get("searches").toString()), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                homeState.savedSearchesList = searchesList;
                homeState.searchIsSaved = false;

                if (homeState.savedSearchesList != null && !homeState.savedSearchesList.isEmpty()) {
                    for (int i = 0; i < homeState.savedSearchesList.size(); i++) {
                        if (homeState.isSearchMatched(homeState.main, homeState.savedSearchesList.get(i))) {
                            homeState.searchIsSaved = true;
                            break;
                        }
                    }
                }

                Log.d(SearchListing.class.getSimpleName(),"Se actualizo el estado de saved de la current search. Busqueda guardada = " + homeState.searchIsSaved);
            }
        }
    }

    /**
     * Only logs, and holds no reference to the state, so it needs no weak reference.
     */
    private static class SearchTrackErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (error != null && error.networkResponse != null) {
                Log.e(AbstractHomeActivity.class.getName(), "ErrorN°: " + error.networkResponse.statusCode);
            } else {
                Log.e(AbstractHomeActivity.class.getName(), "Error en request de searchtrack");
            }
        }
    }

    /**
     * Only logs a successful tracking request; the reply body is ignored.
     */
    private static class SearchTrackResponseListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            Log.d("searchtrack", "Se completo exitosamente la request para el trackeo de la busqueda");
        }
    }

}
