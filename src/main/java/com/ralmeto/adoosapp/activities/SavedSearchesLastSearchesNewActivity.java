/*
 * Lists the user's recent local searches and their server-saved searches in one sectioned
 * ListView. A user who is not logged in is sent to the login screen with a callback that restarts
 * this activity, and this instance finishes. Each onResume rebuilds the adapter from the newest
 * five distinct searches in the "lastSearches" preference, then requests the saved searches. Their
 * response appends a second section, but only if the adapter is still the one that existed when
 * the request was built. Saving and deleting send requests whose static listeners hold weak
 * references to the activity, hide the loading indicator and rebuild the list.
 */
package com.ralmeto.adoosapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.SearchesListAdapter;
import com.ralmeto.adoosapp.adapters.SeparatedListAdapter;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.interfaces.OnLoginCompletedCallback;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SavedSearchesLastSearchesNewActivity extends SavedSearchesAbstractActivity {

    // Intent params
    public static final String QUERY_PARAM = "query";
    public static final String TAXID_PARAM = "taxonomyID";
    public static final String RANGE_PARAM = "rangeID";
    public static final String PRICEMIN_PARAM = "priceMin";
    public static final String PRICEMAX_PARAM = "priceMax";


    /**
     * Replaced on each rebuild; SearchesResponseListener compares against it to drop answers meant
     * for an older adapter.
     */
    private SeparatedListAdapter multiListAdapter;

    // queue of local last searches, loaded from PreferencesManager
    private List<Map<String, String>> lastSearches = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_saved_searches_last_searches);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        /**
         * Checks if user is logged in.
         */
        OnLoginCompletedCallback onLoginCompletedCallback = new OnLoginCompletedCallback() {
            @Override
            public void call(Context context) {
                Intent intent = new Intent(context, SavedSearchesLastSearchesNewActivity.class);
                startActivity(intent);
            }
        };

        // Not logged in: register the restart callback, open the login screen and finish this
        // instance.
        if (!RalmetoLoginManager.INSTANCE.isUserLogged()) {
            RalmetoLoginManager.INSTANCE.setOnLoginCompletedCallback(onLoginCompletedCallback);
            Intent intent = new Intent(SavedSearchesLastSearchesNewActivity.this, RalmetoLoginActivity.class);
            // si no está logueado
            // ir a RalmetoLoginActivity para que se loguee y que se vuelva a iniciar la actividad de Last Searches
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Si vuelve a Last Searches desde otra pantalla vuelve a cargar las listas de búsquedas guardadas
            initializeMultilist();

    }

    /**
     * Inicializa (o actualiza) los datos del multiListAdapter con las últimas búsquedas
     */
    private void initializeMultilist() {

        // multiList for local last searches and queue of saved searches, the lastSearches are saved locally
        ListView multiListView = (ListView) this.findViewById(R.id.new_saved_searches_multilist);


        // Obtener la cola de búsquedas recientes almacenada
        Type savedSearchesAuxType = new TypeToken<List<Map<String, String>>>(){}.getType();
        // The "[]" default yields an empty list when nothing has been stored yet.
        List<Map<String, String>> mLastSearches = new Gson().fromJson(PreferencesManager.INSTANCE.read().getString("lastSearches", "[]"), savedSearchesAuxType);

        // Añadir las últimas 5 a la cola de búsquedas recientes
        int i = mLastSearches.size() - 1;
        // The field is reused across rebuilds, so the previous contents must go first.
        lastSearches.clear();

        // Iterate over cursor queue of mLastSearches
        while (i >= Math.max(mLastSearches.size() - 5, 0)) {
            // Ensuring that search mLastSearches(i) is not already contained in lastSearches queue
            boolean alreadyContained = false;
            // Duplicates are found with Map.equals, which compares all keys and values. Example:
            // with 7 stored searches, i runs from 6 down to 2, so the five newest are shown newest
            // first, and any repeats among them are dropped, leaving fewer than five.
            for (int j = 0; j < lastSearches.size(); j++) {
                if (lastSearches.get(j).equals(mLastSearches.get(i))) {
                    alreadyContained = true;
                    break;
                }
            }
            // New search added to controlled queue if it was not already contained in lastSearches
            if (!alreadyContained) {
                lastSearches.add(mLastSearches.get(i));
            }
            i--;
        }

        // A fresh adapter on each rebuild is what makes a still-pending saved-searches response
        // from an earlier rebuild see a mismatch and be ignored.
        multiListAdapter = new SeparatedListAdapter(this);

        // The recent-searches section is added only when it has entries, so the saved section may
        // be the only one.
        if (lastSearches.size() > 0) {
            multiListAdapter.addSection(getResources().getString(R.string.MZCBF6), new SearchesListAdapter(this, lastSearches, true));
        }

        multiListView.setAdapter(multiListAdapter);

        // Runs after the new adapter is stored, because SearchesResponseListener captures
        // multiListAdapter when it is built.
        requestSavedSearches();

    }

    @Override
    protected void requestSavedSearches() {
        Map<String, String> params = new HashMap<>();
        // Only the first 100 saved searches are requested; the params go into the URL and are also
        // handed to the builder.
        params.put("offset", "0");
        params.put("limit", "100");

        RequestBuilder searchesRequestBuilder = new RequestBuilder(
                Request.Method.GET,
                RalmetoUrls.INSTANCE.loadParams(RalmetoUrls.INSTANCE.getSearchesUrl(), params),
                params,
                new SearchesResponseListener(this),
                new SearchesErrorListener());

        searchesRequestBuilder.enqueue();
    }

    /**
     * @param itemText la lista con los datos de las búsquedas
     * @param position de la búsqueda
     */
    public void saveSearch(List<Map<String, String>> itemText, int position) {

        // Arma el request para pedir guardar las búsquedas

        Map<String, String> search = itemText.get(position);

        // Checked against savedSearches as last loaded, which stays empty until the first
        // saved-searches response arrives, so every search passes until then.
        if (isSearchSaved(search)) {
            Log.e("SavedSearches", "No se puede guardar búsquedas repetidas. Se ignora el click en el botón de Save.");
            Toast.makeText(getApplicationContext(), "*The search could not be saved since an identical search has already been saved*", Toast.LENGTH_LONG).show();
        } else {
            // Both save listeners hide this indicator again.
            showLoading();

            // Enviar la búsqueda para guardar
            RequestBuilder requestBuilder = new RequestBuilder(
                    Request.Method.POST,
                    RalmetoUrls.INSTANCE.getSearchesUrl(),
                    search,
                    new SaveResponseListener(this),
                    new SaveErrorListener(this));

            requestBuilder.enqueue();
        }
    }

    /**
     * Static with a weak reference, so the pending request does not keep the activity alive.
     */
    private static class SaveResponseListener implements Response.Listener<JSONObject> {

        private final WeakReference<Activity> activityWeakReference;

        public SaveResponseListener(Activity activity){
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onResponse(JSONObject response) {
            Log.d(SavedSearchesLastSearchesNewActivity.class.getName(), "Búsqueda guardada");

            SavedSearchesLastSearchesNewActivity activity = (SavedSearchesLastSearchesNewActivity) activityWeakReference.get();

            // A finishing activity is skipped, so no rebuild happens on a closing screen.
            if (activity != null && !activity.isFinishing()) {
                // Actualizar los datos y mostrar la lista como al principio
                activity.initializeMultilist();
                activity.hideLoading();
            }
        }
    }

    /**
     * Listener estático con referencia débil a la actividad, para no retenerla mientras la
     * petición Volley sigue pendiente.
     */
    private static class SaveErrorListener implements Response.ErrorListener {

        private final WeakReference<Activity> activityWeakReference;

        public SaveErrorListener(Activity activity){
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // networkResponse is null when the error carries no HTTP response, so only then is the
            // error text logged.
            if (error.networkResponse != null) {
                Log.e(SavedSearchesLastSearchesNewActivity.class.getName(), "ErrorN°: " + error.networkResponse.statusCode);
            } else {
                Log.e(SavedSearchesLastSearchesNewActivity.class.getName(), "ErrorN°: " + error.toString());
            }

            SavedSearchesLastSearchesNewActivity activity = (SavedSearchesLastSearchesNewActivity) activityWeakReference.get();

            if (activity != null) {
                // Track error
                TrackersManager.INSTANCE.trackEvent("error_save_search", null);

                // recargar la lista y quitar el indicador de carga
                activity.initializeMultilist();
                activity.hideLoading();
            }
        }
    }

    /**
     * Pide al servidor eliminar una búsqueda guardada.
     * Si la búsqueda es eliminada en el servidor se actualizan las listas
     *
     * @param itemText los resultados
     * @param position del ítem
     */
    public void deleteSearch(List<Map<String, String>> itemText, int position) {
        // Entries without a server id, such as recent searches not yet saved, make this a no-op
        // with no loading shown.
        String searchId = itemText.get(position).get(SEARCH_ID_PARAM);
        if (searchId != null) {
            showLoading();
            Log.d(SavedSearchesLastSearchesNewActivity.class.getName(), "Eliminando búsqueda " + searchId);

            RequestBuilder requestBuilder = new RequestBuilder(
                    Request.Method.DELETE,
                    RalmetoUrls.INSTANCE.getSearchesUrl() + "/" + searchId,
                    new DeletionResponseListener(this),
                    new DeletionRequestErrorListener(this));
            requestBuilder.enqueue();
        }
    }

    private static class DeletionResponseListener implements Response.Listener<JSONObject> {

        private final WeakReference<Activity> activityWeakReference;

        public DeletionResponseListener(Activity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onResponse (JSONObject response){
            Log.d(SavedSearchesLastSearchesNewActivity.class.getName(), "Búsqueda eliminada");

            SavedSearchesLastSearchesNewActivity activity = (SavedSearchesLastSearchesNewActivity) activityWeakReference.get();

            // Unlike the save listener, this does not check isFinishing.
            if (activity != null) {
                // Actualizar los datos y mostrar la lista como al principio
                activity.hideLoading();
                activity.initializeMultilist();
            }
        }
    }

    private static class DeletionRequestErrorListener implements Response.ErrorListener {

        private final WeakReference<Activity> activityWeakReference;

        public DeletionRequestErrorListener(Activity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onErrorResponse (VolleyError error){
            SavedSearchesLastSearchesNewActivity activity = (SavedSearchesLastSearchesNewActivity) activityWeakReference.get();

            // A failed delete only clears the indicator; the list stays as it was.
            if (activity != null) {
                activity.hideLoading();
            }
        }
    }

    private static class SearchesErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Also guards against a null error, unlike SaveErrorListener.
            if (error != null && error.networkResponse != null) {
                Log.e(SavedSearchesLastSearchesNewActivity.class.getName(), "ErrorN°: " + error.networkResponse.statusCode);
            } else {
                Log.e(SavedSearchesLastSearchesNewActivity.class.getName(), "Error al solicitar las búsquedas guardadas");
            }
        }
    }

    private static class SearchesResponseListener implements Response.Listener<JSONObject> {

        private final WeakReference<Activity> activityWeakReference;

        /**
         * The adapter that was current when the request was built, kept to detect a rebuild in the
         * meantime.
         */
        private final SeparatedListAdapter requestAdapter;

        public SearchesResponseListener(Activity activity) {
            activityWeakReference = new WeakReference<>(activity);
            // The cast assumes the given activity is this class, which holds because only
            // requestSavedSearches builds this listener.
            requestAdapter = ((SavedSearchesLastSearchesNewActivity) activity).multiListAdapter;
        }

        @Override
        public void onResponse (JSONObject response){
            Log.d(SavedSearchesLastSearchesNewActivity.class.getName(), "Búsqueda eliminada");

            SavedSearchesLastSearchesNewActivity activity = (SavedSearchesLastSearchesNewActivity) activityWeakReference.get();

            // Example: two quick onResume calls build two requests; the first response finds a
            // newer adapter and is discarded, so the saved section is not added twice.
            if (activity != null && activity.multiListAdapter == requestAdapter) {
                Type listOfMapsType = new TypeToken<List<Map<String, String>>>() {}.getType();

                try {
                    // The server list replaces savedSearches, which isSearchSaved then uses; a
                    // response without a "searches" array returns early and adds no section.
                    activity.savedSearches = new Gson().fromJson(new JsonParser().parse(response.getJSONArray("searches").toString()), listOfMapsType);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                // Actualizar los datos y mostrar la lista como al principio
                activity.multiListAdapter.addSection(
                        activity.getString(R.string.MLU9V4),
                        new SearchesListAdapter(activity, activity.savedSearches, false)
                );

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // The saved section was added after setAdapter, so the adapter is told its
                        // data changed and the list redraws.
                        activity.multiListAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
