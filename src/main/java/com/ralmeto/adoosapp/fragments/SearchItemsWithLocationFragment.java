package com.ralmeto.adoosapp.fragments;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.MainV3PostGridAdapter;
import com.ralmeto.adoosapp.adapters.PostGridWithDistanceAdapter;
import com.ralmeto.adoosapp.interfaces.ItemDistanceListener;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.utils.GeolocationManager;

/**
 * Search results grid built on ParallaxItemsFragment, which calls the two overrides below to get
 * the page URL and the grid adapter.
 */
public class SearchItemsWithLocationFragment extends ParallaxItemsFragment {
    public static final String TAG_SEARCH_DATA = "search_data";
    public static final int TOGGLE_GRID_HIDE = 2;
    public ItemDistanceListener listener;
    private Location myLocation;

    private boolean searchLabelEnabled;
    private boolean tabsEnabled;
    private boolean mockLocation = false;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        return rootView;
    }

    /**
     * When true, requests send the mock location held by GeolocationManager instead of the device
     * location.
     */
    public void setMockLocation(boolean mockLocation){

        this.mockLocation = mockLocation;
    }


    /**
     * Must be set before the parent asks for the adapter, since the value is copied into it there.
     */
    public void setListener(ItemDistanceListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the search URL for one page: a negative offset becomes 0, so -5 sends "0", and limit
     * is minimumScrollItems. Every key is only added or overwritten here, never removed from
     * queryParams.
     */
    @Override
    protected String getPostListRequestUrl(int offset) {
        if (offset >= 0) {
            queryParams.put("offset", String.valueOf(offset));
        } else {
            queryParams.put("offset", String.valueOf(0));
        }
        queryParams.put("limit", String.valueOf(minimumScrollItems));

        // Coordinates are sent only when the chosen source, mock or actual, has a location.
        if (!mockLocation) {
            if (GeolocationManager.INSTANCE.getActualLocation() != null) {
                Double latitude = GeolocationManager.INSTANCE.getActualLocation().getLatitude();
                Double longitude = GeolocationManager.INSTANCE.getActualLocation().getLongitude();
                if (latitude != null && longitude != null) {
                    queryParams.put("latitude", Double.toString(latitude));
                    queryParams.put("longitude", Double.toString(longitude));
                }
            }
        }else{
            if(GeolocationManager.INSTANCE.getMockLocation()!= null){

                Double latitude = GeolocationManager.INSTANCE.getMockLocation().getLatitude();
                Double longitude = GeolocationManager.INSTANCE.getMockLocation().getLongitude();
                if (latitude != null && longitude != null) {
                    queryParams.put("latitude", Double.toString(latitude));
                    queryParams.put("longitude", Double.toString(longitude));
                }
            }
        }

        return RalmetoUrls.INSTANCE.getSearchPostListUrl(queryParams);
    }

    /**
     * The header layout follows tabsEnabled, so setTabsEnabled must run before this is called.
     */
    @Override
    protected MainV3PostGridAdapter getAdapter() {
        int layout;
        if (isTabsEnabled()){
            layout = R.layout.grid_header;
        }else{
            layout = R.layout.grid_header_search_label;
        }
        MainV3PostGridAdapter adapter;
        // Distances use the last known location as origin, not the actual one used for the
        // request; without it the adapter gets no origin.
        if (GeolocationManager.INSTANCE.getLastLocation() != null) {
            adapter = new PostGridWithDistanceAdapter(this, postList, postListContainer, layout, featured).setLocation(GeolocationManager.INSTANCE.getLastLocation().getLatitude(), GeolocationManager.INSTANCE.getLastLocation().getLongitude()).setListener(listener);
        } else {
            adapter = new PostGridWithDistanceAdapter(this, postList, postListContainer, layout, featured).setListener(listener);
        }
        return adapter;
    }

    public void setTabsEnabled(boolean tabsEnabled){
        this.tabsEnabled = tabsEnabled;
    }

    public boolean isTabsEnabled(){
        return tabsEnabled;
    }

}
