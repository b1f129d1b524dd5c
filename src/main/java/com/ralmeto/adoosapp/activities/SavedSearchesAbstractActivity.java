/*
 * Base class for saved-search screens. performSearch turns a parameter map into bundle extras
 * (text filter, a numeric filter string and a distance in meters) and launches
 * SavedSearchActivity, flagging whether the search matches one already in savedSearches.
 * Subclasses are expected to fill savedSearches through requestSavedSearches and to implement
 * saving and deleting by list position. A back-stack listener shows the category facets only while
 * searches_frame holds an AlgoliaSearchFragment, and onStop resets the "is_mock_location"
 * preference.
 */
package com.ralmeto.adoosapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.constants.DistanceConstants;
import com.ralmeto.adoosapp.fragments.AlgoliaSearchFragment;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SavedSearchesAbstractActivity extends TrackedActivity {
    // Intent params
    public static final String QUERY_PARAM = "query";
    public static final String TAXID_PARAM = "taxonomyID";
    public static final String RANGE_PARAM = "rangeID";
    public static final String PRICEMIN_PARAM = "priceMin";
    public static final String PRICEMAX_PARAM = "priceMax";
    public static final String NESTED_CATEGORY_PARAM = "isNestedCategory";
    /**
     * Key under which a saved search carries its server id; deleteSearch reads it to build the
     * DELETE URL.
     */
    public static final String SEARCH_ID_PARAM = "searchId";

    // save the search params map
    protected Map<String, String> searchParams;
    // saved searches, used to check if a search is already saved
    protected List<Map<String, String>> savedSearches = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Agrega el listener que muestra/oculta las facetas

        getSupportFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {

                    public void onBackStackChanged() {
                        // Checked after every back-stack change; an empty frame gives null, which
                        // fails instanceof and hides the facets.
                        if (getSupportFragmentManager().findFragmentById(R.id.searches_frame) instanceof AlgoliaSearchFragment) {
                            findViewById(R.id.category_facets_layout).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.category_facets_layout).setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title text is not displayed here; the call only reveals the search indicator. A
        // ViewStub leaves the hierarchy once inflated, so the first call inflates it and later
        // calls find null and show the inflated view instead.
        ViewStub stub = (ViewStub) findViewById(R.id.search_indicator_stub);
        if (stub != null) {
            stub.inflate();
        } else {
            findViewById(R.id.search_indicator_inflated).setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param params parámetros de la búsqueda, es un mapa que puede incluir los keys
     *               query, taxonomyID, rangeID, priceMin y priceMax
     * @param checkSaved indica si se hace verificación en savedSearches
     */
    public void performSearch(Map<String, String> params, boolean checkSaved) {
        // The caller's map is stored as is, so later changes to it show up in searchParams.
        searchParams = params;

        Log.d("ssearch", "Param recibidos");
        for (String key : params.keySet()) {
            if (params.get(key) != null) {
                Log.d("ssearch" + " " + key, params.get(key));
            }
        }

        Bundle bundle = new Bundle();

        if (searchParams.containsKey("query")) {
            bundle.putString("text_filter", params.get("query"));
        }

        String filters2 = "";

        // The filter always starts with this clause, so every later clause can be appended with "
        // AND ".
        filters2 += "PhotoNumber"+">"+0 ;

        if (searchParams.containsKey("taxonomyID")) {
            // Integer.valueOf throws on a value that is null or not numeric, and a key present
            // with "0" adds no clause. Example: taxonomyID "12", priceMin "0", priceMax "500"
            // gives "PhotoNumber>0 AND Taxonomies=12 AND PriceValue<=500".
            if (Integer.valueOf(params.get("taxonomyID")) != 0) {
                filters2 += " AND " + "Taxonomies"+"="+params.get("taxonomyID");
            }
        }

        if (searchParams.containsKey("priceMin")) {
            if (Integer.valueOf(params.get("priceMin")) != 0) {
                filters2 += " AND " + "PriceValue"+">="+params.get("priceMin");
            }
        }
        if (searchParams.containsKey("priceMax")) {
            if (Integer.valueOf(params.get("priceMax")) != 0) {
                filters2 += " AND " + "PriceValue"+"<="+params.get("priceMax");
            }
        }


        bundle.putString("numeric_filters_query", filters2);

        if (searchParams.containsKey("rangeID")) {
            // A rangeID of 0 is replaced by 5 before the lookup, so "0" and "5" give the same
            // distance; with no rangeID key, no distance extra is set.
            Integer rangeId = Integer.valueOf(params.get("rangeID"));

            // Si el rangeID devuelto es 0, asignar el valor predeterminado
            if (rangeId == 0 ) {
                rangeId = 5;
            }

            com.ralmeto.adoosapp.models.DistanceOption distanceConstants = DistanceConstants.findById(rangeId);
            bundle.putInt("distance_filters", distanceConstants.getDistanceInMeters());

        }

        // Fixed display flags for the launched screen: header on, tabs off.
        bundle.putBoolean("header_enabled", true);
        bundle.putBoolean("tabs_enabled", false);

        Intent intent = new Intent(SavedSearchesAbstractActivity.this, SavedSearchActivity.class);

        // Copied into a HashMap because putSerializable needs a Serializable, which the Map
        // interface does not promise.
        bundle.putSerializable(SavedSearchActivity.SEARCH_PARAMS, new HashMap<>(searchParams));



        // With checkSaved false the search is flagged as saved without any lookup.
        if (checkSaved) {
            if (isSearchSaved(searchParams)) {
                bundle.putBoolean(SavedSearchActivity.FLAG_SEARCH_IS_SAVED, true);
                Log.d("SavedSearches", "La last search seleccionada ya fue guardada.");
            } else {
                bundle.putBoolean(SavedSearchActivity.FLAG_SEARCH_IS_SAVED, false);
            }
        } else {
            bundle.putBoolean(SavedSearchActivity.FLAG_SEARCH_IS_SAVED, true);
        }

        Type savedSearchesAuxType = new TypeToken<List<Map<String, String>>>(){}.getType();
        // The saved list travels as a JSON string, not as a serialized list.
        bundle.putString(SavedSearchActivity.SAVED_SEARCHES, new Gson().toJson(savedSearches, savedSearchesAuxType));



        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * Compares only query, taxonomy and range; price bounds are ignored. A missing query counts as
     * "" and a missing taxonomy or range as "0". Each saved entry must hold all three keys, or
     * equals is called on null. Example: {query:"bike"} matches a saved {query:"bike",
     * taxonomyID:"0", rangeID:"0"} and returns true.
     */
    public boolean isSearchSaved(Map<String, String> searchToCheck) {
        boolean searchIsSaved = false;

        Type savedSearchesAuxType = new TypeToken<Map<String, String>>(){}.getType();
        Log.d("SavedSearches", new Gson().toJson(searchToCheck, savedSearchesAuxType));
        // Aseguramos las variables a comparar
        String query = "";
        if (searchToCheck.get("query") != null) {
            query = searchToCheck.get("query");
        }
        String taxonomy = "0";
        if (searchToCheck.get("taxonomyID") != null) {
            taxonomy = searchToCheck.get("taxonomyID");
        }
        String range = "0";
        if (searchToCheck.get("rangeID") != null) {
            range = searchToCheck.get("rangeID");
        }

        // Comparar
        for (Map<String, String> savedSearch : savedSearches) {
            // Plain string equality, so "5" and "05" count as different ranges.
            if (savedSearch.get(QUERY_PARAM).equals(query)) {
                Log.d("SavedSearches", "Hay coincidencia en la query.");
                if (savedSearch.get(TAXID_PARAM).equals(taxonomy)) {
                    Log.d("SavedSearches", "Hay coincidencia en la taxonomy.");
                    if (savedSearch.get(RANGE_PARAM).equals(range)) {
                        Log.d("SavedSearches", "Hay coincidencia en el range.");
                        // query, taxonomy and range all match: the search is already saved
                        searchIsSaved = true;
                        Log.i("SavedSearches", "La búsqueda ya está guardada");

                    }
                }
            }
        }

        return searchIsSaved;
    }

    /**
     * Método abstracto. Solicita al servidor la lista de búsquedas guardadas.
     */
    protected abstract void requestSavedSearches();

    /**
     * Método abstracto. Guarda la búsqueda que está en la posición indicada de la lista.
     */
    public abstract void saveSearch(List<Map<String, String>> itemText, int position);

    /**
     * Método abstracto. Elimina la búsqueda que está en la posición indicada de la lista.
     */
    public abstract void deleteSearch(List<Map<String, String>> savedSearches, int position);

    @Override
    public void onBackPressed() {

        // Si la actividad actual es la task root abrir SavedSearchActivity en lugar de volver
        if (isTaskRoot()) {
            Intent intent = new Intent(this, SavedSearchActivity.class);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.simple_menu, menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Unlike ReferredSignedUpActivity, this returns the superclass result instead of a fixed
        // true.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, so the flag is false whenever this screen leaves the foreground.
        PreferencesManager.INSTANCE.edit().putBoolean("is_mock_location", false).apply();
    }
}
