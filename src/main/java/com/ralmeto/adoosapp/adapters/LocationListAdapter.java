/*
 * Backs a place-search list in which subclasses supply onItemClick. The adapter turns typed text
 * into place predictions and a tapped prediction into a geocoded Address. LocationFilter sends
 * each query to the places URL through the shared HTTPRequester queue. The response listener keeps
 * only the reply for the latest text, parses its predictions array with Gson into mDataSet and
 * publishes it. getView shows each prediction's description and, on tap, geocodes it in an
 * AsyncTask before calling onItemClick on the main thread.
 */
package com.ralmeto.adoosapp.adapters;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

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

public abstract class LocationListAdapter extends BaseAdapter implements Filterable{

    /**
     * Index of the first Geocoder match; the lookup asks for at most one result.
     */
    private static final int MOST_ACCURATE_RESULT_INDEX = 0;
    private static final String PREDICTIONS_KEY = "predictions";

    private List<PredictionResult> mDataSet = new ArrayList<>();
    /**
     * Marked volatile because performFiltering writes it on the filter's worker thread, while the
     * response callback reads it on the thread that delivers Volley responses.
     */
    private volatile String mLatestQuery;
    private final Context mContext;

    public LocationListAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mDataSet.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever a reply replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        // A row is inflated only when no recycled view is offered; a recycled row still gets a new
        // click listener bound to its new prediction.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.row_location, parent, false);
        }

        final PredictionResult prediction = mDataSet.get(position);

        ((TextView) view.findViewById(R.id.row_location_item_text)).setText(prediction.getDescription());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Geocoder goes to the network, so it runs off the main thread.
                new AsyncTask<Void, Void, Address>() {
                    @Override
                    protected Address doInBackground(Void... params) {
                        // getFromLocationName can return an empty list, in which case get(0)
                        // throws; that and any I/O error end in the catch, which returns null.
                        try {

                            // Look up the address for the selected place.
                            return new Geocoder(mContext).getFromLocationName(prediction.getDescription(), 1).get(MOST_ACCURATE_RESULT_INDEX);

                        } catch (Exception ex) {
                            Log.d(getClass().getName(), "Geocoder error: " + ex.getMessage());
                            ex.printStackTrace();
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(Address address) {
                        // A null address means the lookup failed or found nothing; the user then
                        // sees a toast and onItemClick is not called.
                        if (address != null) {
                            onItemClick(address, prediction.getDescription());
                        } else {
                            Toast.makeText(mContext,"*Ha ocurrido un error al obtener la ubicación*", Toast.LENGTH_SHORT).show();
                        }
                    }
                }.execute();
            }
        });

        return view;
    }

    /**
     * Runs on the main thread with the geocoded Address and the description text that was looked
     * up.
     */
    protected abstract void onItemClick(Address address, String addressStr);

    @Override
    public Filter getFilter() {
        // A new filter is built per call, and all of them write the same mDataSet and
        // mLatestQuery.
        return new LocationFilter();
    }

    private class LocationFilter extends Filter {

        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            final FilterResults results = filterResults;
            // The query is recorded before the request goes out, so a slower reply for earlier
            // text fails the check in onResponse; typing "Ma" then "Mad" leaves "Mad" here, and a
            // late "Ma" reply is dropped.
            mLatestQuery = constraint != null ? constraint.toString() : null;
            // Null text sends no request and returns empty results, which publishResults turns
            // into notifyDataSetInvalidated.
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
                                            // A reply without a predictions array is printed and
                                            // ignored, and the current list stays as it was.
                                            arr = response.getJSONArray(PREDICTIONS_KEY);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }

                                        Type listType = new TypeToken<List<PredictionResult>>() {}.getType();

                                        List<PredictionResult> predictions = new Gson().fromJson(new JsonParser().parse(arr.toString()), listType);

                                        // The list is cleared and refilled in place, so getCount
                                        // and getView keep reading the same list object.
                                        mDataSet.clear();
                                        mDataSet.addAll(predictions);

                                        filterResultsFromResponse.values = mDataSet;//Parsed json..
                                        filterResultsFromResponse.count = mDataSet.size();

                                        // publishResults is called straight from the response
                                        // callback, because performFiltering has already returned
                                        // by the time the reply arrives.
                                        publishResults(constraint, filterResultsFromResponse);

                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        if (error != null) {
                                            Log.d(getClass().getName(), "Error: " + error.getMessage());
                                        }
                                    }
                                }
                        );
                HTTPRequester.INSTANCE.addToRequestQueue(jsonObjectErrorListener);

                // The request is asynchronous, so these results describe mDataSet as it stood
                // before the reply; the Filter framework publishes them first, and the listener
                // publishes again later.
                results.values = mDataSet;
                results.count = mDataSet.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Non-empty results redraw the rows; zero or missing results mark the data invalid.
            if (results != null && results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
