/*
 * Backs an address autocomplete list. Typed text goes from the filter to the Android Geocoder, the
 * matching addresses become ModelPlace rows, and each row's description is shown in a text view.
 * Past places can be added with setLastLocations, and any row whose text matches one of them is
 * drawn bold. mDataSet holds the rows now shown, and getCount, getItem and getPlaceItem all read
 * it. mLastLocations serves only the bold check.
 */
package com.ralmeto.adoosapp.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.models.ModelPlace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MapSearchAddressAdapter extends ArrayAdapter implements Filterable {

    private Context mContext;
    /**
     * Raw list of ModelPlace rows that publishResults replaces outright, so a list got earlier
     * from getPlacesDataSet may no longer be the one shown.
     */
    private List mDataSet = new ArrayList();
    private List<ModelPlace> mLastLocations = new ArrayList<>();
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the adapter.
     */
    private Handler mHandler;
    /**
     * Checked before each geocoder call in performFiltering; RunnableGeoDecoder sets it back to
     * true.
     */
    private boolean mCanCallService;

    public MapSearchAddressAdapter(Context context, int resource) {
        super(context, resource);
        mContext = context;
        mHandler = new Handler();
        mCanCallService = true;
    }

    /**
     * Keeps the given list by reference for the bold check and appends its entries to the current
     * rows, so calling it twice adds the history twice.
     */
    public void setLastLocations(List<ModelPlace> lastLocations) {
        this.mLastLocations = lastLocations;
        for (int i = 0; i < mLastLocations.size(); i++) {
            mDataSet.add(mLastLocations.get(i));
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.dialog_fragment_spinner_locations, parent, false);

        }

        // getItem gives "" rather than null for a bad position, so the check below skips only rows
        // whose description is null.
        String text = getItem(position);

        TextView txtAutocomplete = (TextView) convertView.findViewById(R.id.option_autocomplete_places);
        if (text != null) {
            txtAutocomplete.setText(text);
            boolean fromHistory = false;
            // Exact, case-sensitive match against every history entry; null entries or
            // descriptions are passed over.
            for (int i = 0; i < mLastLocations.size(); i++) {
                if (mLastLocations.get(i) != null && mLastLocations.get(i).getDescription() != null) {
                    if (mLastLocations.get(i).getDescription().equals(text)) {
                        fromHistory = true;
                    }
                }
            }
            if (fromHistory) {
                txtAutocomplete.setTypeface(txtAutocomplete.getTypeface(), Typeface.BOLD);
            } else {
                // A recycled view may still be bold from an earlier row, so normal style is set
                // back explicitly.
                txtAutocomplete.setTypeface(Typeface.create(txtAutocomplete.getTypeface(), Typeface.NORMAL));
            }
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return mDataSet.size();
    }

    /**
     * Joins address lines 0 up to and including the max index, then the country. For
     * example, max index 1 gives "line0, line1, country". A max index of -1 gives the country
     * alone.
     */
    public static String addressToText(Address address) {
        if (address == null)
            return null;
        StringBuilder addressText = new StringBuilder();
        // Is -1 when the Address has no lines, which skips the loop and leaves only the country.
        int maxAddressLine = address.getMaxAddressLineIndex();
        for (int addressNo = 0; addressNo <= maxAddressLine; addressNo++) {
            addressText.append(address.getAddressLine(addressNo));
            if (addressNo < maxAddressLine) {
                addressText.append(", ");
            }
        }
        // Adds the separator only when at least one line was written, so a line-less address does
        // not begin with ", ".
        if (!addressText.toString().isEmpty()) {
            addressText.append(", ");
        }
        addressText.append(address.getCountryName());
        return addressText.toString();
    }

    private List autoCompleteGeocoder(Context mContext, String query) {
        List<ModelPlace> resultList = null;

        try {
            resultList = new ArrayList<>();
            Geocoder geocoder = new Geocoder(mContext);

            // Blocking lookup for up to 100 matches; it runs here on the Filter's worker thread.
            List<Address> addr = geocoder.getFromLocationName(query, 100);
            for (Address place : addr) {
                resultList.add(new ModelPlace(MapSearchAddressAdapter.addressToText(place), place.getLocality(), place.getLatitude(), place.getLongitude(), false));
            }
        } catch (IOException e) {
            // resultList was made before the lookup, so a failed lookup returns an empty list and
            // addAll in performFiltering never gets null.
            e.printStackTrace();
        }
        return resultList;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                if (constraint != null) {
                    List<ModelPlace> dataset = new ArrayList<>();
                    if (mCanCallService) {
                        dataset.addAll(autoCompleteGeocoder(mContext, constraint.toString()));
                        // Schedules RunnableGeoDecoder to set mCanCallService to true 500 ms
                        // later.
                        mHandler.postDelayed(new RunnableGeoDecoder(), 500);
                    }
                    // Assign the data to the FilterResults
                    filterResults.values = dataset;
                    filterResults.count = dataset.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread. With at least one result the new list replaces mDataSet
                // and views refresh. With none, the rows stay as they were and the list is marked
                // invalid.
                if (results != null && results.count > 0) {
                    // Empties the old list object before it is swapped out, which also empties it
                    // for anyone holding it.
                    mDataSet.clear();
                    mDataSet = (List) results.values;
                    if (mDataSet.isEmpty()) {
                        setLastLocations(mLastLocations);
                    } else {
                        notifyDataSetChanged();
                    }
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * Empties only the shown rows; mLastLocations is kept for the bold check.
     */
    public void clearHistory() {
        mDataSet.clear();
        notifyDataSetInvalidated();
    }

    @Override
    public String getItem(int position) {
        String result = "";
        try {
            // Any failure, such as a position out of range, leaves the result as "".
            result = ((ModelPlace) mDataSet.get(position)).getDescription();
        } catch (Exception e) {
        }
        return result;
    }

    public ModelPlace getPlaceItem(int position) {
        ModelPlace result = null;
        try {
            // A bad position gives null instead of throwing.
            result = ((ModelPlace) mDataSet.get(position));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Posted from performFiltering with a 500 ms delay to turn geocoder calls back on.
     */
    private class RunnableGeoDecoder implements Runnable {
        @Override
        public void run() {
            mCanCallService = true;
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List getPlacesDataSet() {
        return mDataSet;
    }
}
