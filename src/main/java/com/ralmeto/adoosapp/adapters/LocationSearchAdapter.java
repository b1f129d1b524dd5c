/*
 * Feeds a dropdown of place predictions for typed text, one text row per prediction description.
 * getFilter builds an anonymous filter that records the latest query and sends it to the places
 * URL through the shared request queue. When a reply for that same query arrives, the filter
 * replaces mDataSet with the parsed predictions array and publishes it. Rows carry no click
 * listener, so choosing an item is left to the widget that hosts the adapter.
 */
package com.ralmeto.adoosapp.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.models.PredictionResult;
import com.ralmeto.adoosapp.sync.RalmetoJsonObjectRequest;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.HTTPRequester;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationSearchAdapter extends BaseAdapter implements Filterable{
    private List<PredictionResult> mDataSet = new ArrayList<>();
    /**
     * Marked volatile because performFiltering writes it on the filter's worker thread and the
     * response callback compares against it on another thread.
     */
    private volatile String mLatestQuery;
    private final Context mContext;

    public LocationSearchAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return mDataSet.size();
    }

    @Override
    public Object getItem(int location) {
        return mDataSet.get(location);
    }

    @Override
    public long getItemId(int id) {
        // Ids are positions, so they shift whenever a new response replaces the list.
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and only their text is rewritten.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.dialog_fragment_spinner_locations, parent, false);
        }
        PredictionResult predictionResult = mDataSet.get(position);

        ((TextView) convertView.findViewById(R.id.option_autocomplete_places)).setText(predictionResult.getDescription());

        return convertView;
    }


    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @Override
            protected FilterResults performFiltering(final CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                final FilterResults results = filterResults;
                // Every query overwrites this before its request is sent, so only a reply whose
                // text matches the newest query gets through; after "Bar" then "Barc", the reply
                // for "Bar" returns early.
                mLatestQuery = constraint != null ? constraint.toString() : null;
                // Null text sends nothing and publishes zero results, which invalidates the list.
                if (constraint != null) {
                    RalmetoJsonObjectRequest jsonObjectErrorListener =
                            new RalmetoJsonObjectRequest(
                                    Request.Method.GET,
                                    RalmetoUrls.INSTANCE.getPlacesApiAddressUrl(constraint.toString()),
                                    null,
                                    new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {

                                            // A response for text that is no longer current is dropped.
                                            if (!constraint.toString().equals(mLatestQuery)) {
                                                return;
                                            }

                                            FilterResults filterResultsFromResponse = new FilterResults();

                                            JSONArray arr;

                                            //Parsing json into Results object..
                                            try {
                                                // If the predictions key is missing, the exception
                                                // is printed and the shown list stays as before.
                                                arr = response.getJSONArray("predictions");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                return;
                                            }

                                            Type listType = new TypeToken<List<PredictionResult>>() {}.getType();

                                            List<PredictionResult> predictions = new Gson().fromJson(new JsonParser().parse(arr.toString()), listType);

                                            // The list is cleared and refilled in place, so
                                            // getCount and getView, which read mDataSet, see the
                                            // new predictions at once.
                                            mDataSet.clear();
                                            mDataSet.addAll(predictions);

                                            filterResultsFromResponse.values = mDataSet;//Parsed json..
                                            filterResultsFromResponse.count = mDataSet.size();

                                            // The reply is published directly from the callback,
                                            // since performFiltering has already returned by the
                                            // time it arrives.
                                            publishResults(constraint, filterResultsFromResponse);

                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            if (error != null) {
                                                Log.d("Adapter", "Error: " + error.getMessage());
                                            }
                                        }
                                    }
                            );
                    HTTPRequester.INSTANCE.addToRequestQueue(jsonObjectErrorListener);

                    // These values are the list as it stood before this query's reply; the Filter
                    // framework publishes them first.
                    results.values = mDataSet;
                    results.count = mDataSet.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Zero results invalidate the data instead of only notifying a change.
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
