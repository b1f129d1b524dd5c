/*
 * Supplies autocomplete suggestions to a Filterable text view. Each filtering pass sends a GET
 * request to the autocomplete URL with the typed query and the default locale through the shared
 * HTTPRequester queue. When a response arrives, its "keywords" array is parsed with Gson into
 * AutoCompleteSuggestion objects. These replace the contents of mDataSet, and publishResults is
 * then invoked to refresh the list. getCount and getItem read mDataSet, and getItem exposes only
 * each suggestion's name.
 */
package com.ralmeto.adoosapp.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.ralmeto.adoosapp.models.AutoCompleteSuggestion;
import com.ralmeto.adoosapp.sync.RalmetoJsonObjectRequest;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.HTTPRequester;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter which will show possible search options suggested by Ralmeto API.
 * Every time the user types something we make an HTTP Request to our server.
 */
public class QuerySearchAdapter extends ArrayAdapter implements Filterable {

    /**
     * Shared by getCount, getItem and the response callback. The callback clears and refills this
     * same list, and both FilterResults objects point at it rather than at a copy.
     */
    private List<AutoCompleteSuggestion> mDataSet = new ArrayList<AutoCompleteSuggestion>();

    public QuerySearchAdapter(Context context, int resource) {
        super(context, resource);
    }

    public int getCount() {
        return mDataSet.size();
    }

    /**
     * An out-of-range position or a suggestion that throws yields "" instead of an exception.
     */
    public String getItem(int position) {
        String address = "";
        try {
            address = mDataSet.get(position).getName();
        } catch (Exception e) {
            // ignore
        }
        return address;
    }

    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(final CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint sends no request and returns empty results with count 0, so
                // publishResults invalidates the list.
                if (constraint != null) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("query", constraint.toString());
                    // Locale.getDefault().toString() produces values such as "en_US".
                    params.put("language", Locale.getDefault().toString());
                    // The same params map goes into the URL through loadParams and into the
                    // request body as a JSONObject.
                    RalmetoJsonObjectRequest postObj = new RalmetoJsonObjectRequest(
                            Request.Method.GET, RalmetoUrls.INSTANCE.loadParams(RalmetoUrls.INSTANCE.getAutocompleteUrl(),
                            params), new JSONObject(params), new Response.Listener<JSONObject>() {

                        public void onResponse(JSONObject response) {
                            // volley interpreted response as JSON
                            FilterResults filteredResults = new FilterResults();
                            JSONArray keywords = null;
                            try {
                                // A response without a "keywords" array is logged and dropped,
                                // leaving the previous suggestions in place.
                                keywords = response.getJSONArray("keywords");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                            Type listType = new TypeToken<List<AutoCompleteSuggestion>>() {
                            }.getType();
                            JsonParser parser = new JsonParser();
                            // The org.json array is turned back into a string and parsed by Gson's
                            // JsonParser. The TypeToken supplies the generic
                            // List<AutoCompleteSuggestion> type that Gson needs.
                            List<AutoCompleteSuggestion> suggestions = new Gson().fromJson(parser.parse(keywords.toString()), listType);
                            mDataSet.clear();
                            mDataSet.addAll(suggestions);
                            filteredResults.values = mDataSet;
                            filteredResults.count = mDataSet.size();
                            // The refresh for this query happens here, when the response is
                            // delivered, rather than through the value returned by
                            // performFiltering.
                            publishResults(constraint, filteredResults);
                        }
                    }, new Response.ErrorListener() {

                        public void onErrorResponse(VolleyError error) {
                            if (error != null) {
                                VolleyLog.d("Adapter", "Error: " + error.getMessage());
                            }
                        }
                    });
                    // The request is only queued here. The results built below therefore describe
                    // the suggestions from the previous response, not this query's.
                    HTTPRequester.INSTANCE.addToRequestQueue(postObj);

                    filterResults.values = mDataSet;
                    filterResults.count = mDataSet.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A non-empty result notifies a change; a null or empty result invalidates the
                // list.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }
}
