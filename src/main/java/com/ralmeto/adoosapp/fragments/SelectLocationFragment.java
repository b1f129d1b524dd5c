/*
 * Lets the user pick a point on a Google map and a search radius, then hands the coordinates, the
 * marker title and the chosen distance option to the hosting SelectLocationActivity. Once both
 * location permissions are granted, the child SupportMapFragment delivers a GoogleMap,
 * setListeners wires every view, and the camera starts at the last known device location. The
 * boxed latitude and longitude fields hold the current pick. Map taps, typed geocoder searches,
 * history and suggestion rows and the my-location buttons all write those fields, and a
 * reverse-geocoded marker and a radius circle are redrawn from them. A seek bar indexes
 * DistanceConstants options and sets both the circle radius and the camera zoom, while hideMap and
 * showMap switch the screen between map mode and search mode. Picked places are kept newest first,
 * trimmed to three on each pick, and stored as JSON in PreferencesManager between onCreate and
 * onPause.
 */
package com.ralmeto.adoosapp.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.SelectLocationActivity;
import com.ralmeto.adoosapp.adapters.MapSearchAddressAdapter;
import com.ralmeto.adoosapp.constants.DistanceConstants;
import com.ralmeto.adoosapp.models.DistanceOption;
import com.ralmeto.adoosapp.models.ModelPlace;
import com.ralmeto.adoosapp.tasks.ReverseGeocodingTask;
import com.ralmeto.adoosapp.utils.GeolocationManager;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.ralmeto.adoosapp.utils.UnitConverter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Must be hosted by SelectLocationActivity, because selectLocation and selectActualLocation cast
 * getActivity() to it. It must also receive an arguments Bundle, which setListeners reads.
 */
public class SelectLocationFragment extends Fragment {

    public static final String TAG = "selectLocation";
    /**
     * Preferences key under which the history list is stored as Gson JSON of an ArrayList of
     * ModelPlace.
     */
    public static final String LAST_LOCATIONS = "lastLocations";
    /**
     * Cap enforced by addToLastLocations. It is also the largest count that
     * setHeightLastLocationsLayout sizes for; a list of four or more gets height 0.
     */
    public static final int MAX_LAST_LOCATIONS = 3;
    /**
     * Request code matched in onRequestPermissionsResult to recognise the answer to initialize's
     * request.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_LOCATION = 121;
    /**
     * Not used as an index directly. The seek bar default is defaultDistanceId - 1, which is index
     * 4, and updateCameraZoomByRadius maps that to zoom 9.
     */
    public static final int defaultDistanceId = 5;
    private MapSearchAddressAdapter lastLocationsAdapter;
    /**
     * Newest entry first; loaded in onCreate, extended by addToLastLocations and written back in
     * onPause.
     */
    private ArrayList<ModelPlace> mLastLocations = null;
    /**
     * Boxed so that null means no location has been chosen yet. onProgressChanged, selectLocation
     * and selectActualLocation check for null, while updateCameraZoom and updateMarkerAndCircle
     * unbox these fields and need them set first.
     */
    private Double latitude, longitude;
    /**
     * Last zoom chosen by updateCameraZoomByRadius; the map-ready callback reads it again when it
     * recentres.
     */
    private float currentZoom;
    private View rootView;
    private GoogleMap gMap;
    private SupportMapFragment fragment;
    /**
     * Recreated by every setMarker call; selectLocation and selectActualLocation send its title to
     * the activity, and selectLocation stores it in the history.
     */
    private MarkerOptions markerOptions;
    private Geocoder geoCoder;
    /**
     * The single radius circle on the map; setCircle removes it before adding the next one.
     */
    private Circle mCircle;
    /**
     * The seek bar's current option. setListeners sets it before any setCircle call, because
     * setCircle dereferences it.
     */
    private DistanceOption distanceOption;

    ListView lastLocationsListView;
    ListView suggestionsListView;

    /**
     * When the fragment is created
     *
     * @param bundle bundle
     */
    @Override
    public void onCreate(Bundle bundle) {
        // Keeps this instance, and so mLastLocations, across configuration changes; onDestroyView
        // drops the map references for that reason.
        setRetainInstance(true);
        super.onCreate(bundle);
        // Get search locations
        String jsonLastLocations = PreferencesManager.INSTANCE.read().getString(LAST_LOCATIONS, "");
        Log.d(TAG, "Se recuperan de PreferencesManager las siguientes locations: " + jsonLastLocations);
        // An empty string means nothing has been saved yet, which takes the else branch and starts
        // an empty history.
        if (!jsonLastLocations.equals("")) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass carries the generic element type, so Gson builds
            // ModelPlace objects rather than generic maps.
            Type type = new TypeToken<ArrayList<ModelPlace>>(){}.getType();
            mLastLocations = gson.fromJson(jsonLastLocations, type);
        }
        else {
            mLastLocations = new ArrayList<>();
        }
        if (mLastLocations.isEmpty()) {
            mLastLocations = new ArrayList<>();
        }
    }

    /**
     * When the fragment is paused
     */
    @Override
    public void onPause() {
        super.onPause();
        // Save search locations
        if (!mLastLocations.isEmpty()) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<ModelPlace>>() {
            }.getType();
            String json = gson.toJson(mLastLocations, type);
            PreferencesManager.INSTANCE.edit().putString(LAST_LOCATIONS, json).apply();
            Log.d(TAG, "Se guardan en PreferencesManager las siguientes locations: " + json);
        }
     }

    /**
     * Fragment View creation
     *
     * @param inflater inflater
     * @param container container
     * @param savedInstanceState bundle
     * @return The FragmentView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_select_location, container, false);
        lastLocationsListView = (ListView) rootView.findViewById(R.id.last_locations_list);
        suggestionsListView = (ListView) rootView.findViewById(R.id.suggestions_list);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentManager childFragmentManager = getChildFragmentManager();
        // Looks for an existing map fragment first, so a recreated view reuses the one restored by
        // the child FragmentManager instead of stacking a second one.
        fragment = (SupportMapFragment)childFragmentManager.findFragmentById(R.id.google_map_container_fragment);

        if (fragment == null) {
            fragment = SupportMapFragment.newInstance();
            childFragmentManager.beginTransaction()
                    .replace(R.id.google_map_container_fragment, fragment)
                    .commit();
        }

        // Must come after fragment is set, because initialize calls getMapAsync on it.
        initialize();
    }

    private void initialize() {

        // The map is reached only when both fine and coarse location are granted. If either is
        // missing, the fragment's own requestPermissions routes the answer to
        // onRequestPermissionsResult, which calls back into this method.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Request the location permissions
            requestPermissions(new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_ACCESS_LOCATION);
        } else {
            fragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    if (googleMap == null) {
                        Log.e(TAG, "ERROR");
                    } else {
                        // The order matters here. setListeners runs first so distanceOption exists
                        // for setCircle, then setMyLocation(15f) fills latitude and longitude,
                        // which updateCameraZoomByRadius unboxes. The last call recentres at the
                        // radius zoom; for example, progress 4 gives zoom 9.
                        gMap = googleMap;
                        setListeners();
                        setMyLocation(15f);
                        // The progress is read after setListeners has applied the default from the
                        // arguments.
                        SeekBar radiusBar = (SeekBar) rootView.findViewById(R.id.select_distance_seekbar);
                        updateCameraZoomByRadius(radiusBar.getProgress());
                        // With no last known location, setMyLocation forces zoom 1 whatever
                        // currentZoom holds.
                        setMyLocation(currentZoom);
                    }
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only the first result is checked, which is coarse location in the order
                    // requested. initialize then rechecks both permissions and asks again if fine
                    // location is still missing.
                    initialize();

                } else {
                    // Permission denied, close the screen
                    getActivity().finish();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs once per map-ready callback and wires the map, seek bar, buttons and search views. It
     * must come before any setCircle call because it sets distanceOption.
     */
    private void setListeners() {

        // Instantiate a new Geocoder object
        geoCoder = new Geocoder(getActivity());

        // Set view for gmaps
        gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // Enable my location layer
        if (ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The my-location dot needs either permission. The built-in button is switched off
            // below because my_location_button takes its place.
            gMap.setMyLocationEnabled(true);
        }
        gMap.getUiSettings().setMyLocationButtonEnabled(false);
        gMap.getUiSettings().setZoomControlsEnabled(false);
        gMap.getUiSettings().setCompassEnabled(false);

        // Add top padding to the map
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float scale = metrics.density;
        // The top padding of 50 dp, converted to pixels with the display density, shifts the map's
        // controls and camera centre down by that amount.
        gMap.setPadding(0, UnitConverter.dpToPx(scale, 50), 0, 0);

        // Set listener for my-location floating button
        rootView.findViewById(R.id.my_location_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the device's actual location from GeolocationManager, not the last known
                // one used at start-up.
                setMyTrueLocation(15f);
            }
        });

        // Set listener for apply location button
        rootView.findViewById(R.id.apply_location_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectLocation();
            }
        });

        // Set onSeekBarChangeListener for SeekBar
        SeekBar radiusBar = (SeekBar) rootView.findViewById(R.id.select_distance_seekbar);
        // Max is size - 1, so every progress value is a valid index into
        // DistanceConstants.getOptions(); for example, 10 options give 0 to 9.
        radiusBar.setMax(DistanceConstants.getOptions().size()-1);
        radiusBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                distanceOption = DistanceConstants.getOptions().get(i);
                if (distanceOption != null) {
                    // A string resource id of 0 means the option has no label, so the text is left
                    // unchanged.
                    if (distanceOption.getStringRes() != 0) {
                        Log.d(TAG, "DistanceOption es " + getString(distanceOption.getStringRes()));
                        TextView distanceTxv = (TextView) rootView.findViewById(R.id.around_area_text);
                        distanceTxv.setText(getString(distanceOption.getStringRes()));
                    }

                    Log.d(TAG, "Latitude = " + String.valueOf(latitude));
                    Log.d(TAG, "Longitude = " + String.valueOf(longitude));
                    // Until the first location is known, only the label changes. After that the
                    // camera rezooms and only the circle is redrawn, so the marker stays where it
                    // was.
                    if (latitude != null && longitude != null) {
                        LatLng eventLatLng = new LatLng(latitude, longitude);
                        updateCameraZoomByRadius(i);
                        setCircle(eventLatLng, distanceOption);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Set default progress
        int distanceId = getArguments().getInt("progress",defaultDistanceId-1);
        // setProgress calls onProgressChanged only when the value actually changes, and latitude
        // is still null at this point. That is why distanceOption is also set explicitly on the
        // next line.
        radiusBar.setProgress(distanceId);
        distanceOption = DistanceConstants.getOptions().get(distanceId);

        // Set listener on map click to move location marker
        gMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                removeKeyboard();
                latitude = latLng.latitude;
                longitude = latLng.longitude;
                // Recentres on the tap while keeping the current zoom level.
                gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude,longitude), gMap.getCameraPosition().zoom));
                // setMarker runs before setCircle because setMarker clears the whole map.
                setMarker(latLng);
                setCircle(latLng, distanceOption);
            }
        });

        rootView.findViewById(R.id.use_current_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves to the current device location first so that selectActualLocation returns
                // those coordinates along with the freshly created markerOptions.
                setMyTrueLocation(15f);
                selectActualLocation();
            }
        });

        // Setup last locations
        lastLocationsAdapter = new MapSearchAddressAdapter(getActivity(), R.layout.dialog_fragment_spinner_locations);
        lastLocationsAdapter.setLastLocations(mLastLocations);
        lastLocationsListView.setAdapter(lastLocationsAdapter);
        lastLocationsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Reads the row's place through the list's own adapter and recentres on it through
                // performSearch.
                MapSearchAddressAdapter adapter = (MapSearchAddressAdapter) lastLocationsListView.getAdapter();
                ModelPlace place = adapter.getPlaceItem(i);
                performSearch(place);
            }
        });

        // Setup auto-complete location search
        MapSearchAddressAdapter adapter = new MapSearchAddressAdapter(getActivity(), R.layout.dialog_fragment_spinner_locations);
        ((AutoCompleteTextView) rootView.findViewById(R.id.location_search)).setAdapter(adapter);
        suggestionsListView.setAdapter(adapter);
        suggestionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                MapSearchAddressAdapter adapter = (MapSearchAddressAdapter) suggestionsListView.getAdapter();
                ModelPlace place = adapter.getPlaceItem(i);
                performSearch(place);
            }
        });

        // Set listener on search action
        ((AutoCompleteTextView) rootView.findViewById(R.id.location_search)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                // && binds tighter than ||, so the condition means SEARCH, or DONE, or an Enter
                // key-down. For the two IME actions, keyEvent is never read.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || keyEvent.getAction() == KeyEvent.ACTION_DOWN
                        && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    onSearchAction(textView);
                    // Returning true consumes the action so the IME does not handle it again.
                    return true;
                } else {
                    return false;
                }
            }
        });

        rootView.findViewById(R.id.location_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the search box switches to search mode. The erase button appears here
                // only if text is already present.
                hideMap();
                String s = ((AutoCompleteTextView) rootView.findViewById(R.id.location_search)).getText().toString();
                if (!s.isEmpty()) {
                    rootView.findViewById(R.id.button_erase_text).setVisibility(View.VISIBLE);
                }
            }
        });

        rootView.findViewById(R.id.button_back_to_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeKeyboard();
                showMap();
            }
        });

        ((AutoCompleteTextView) rootView.findViewById(R.id.location_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                ((AutoCompleteTextView) rootView.findViewById(R.id.location_search)).dismissDropDown();
                // The built-in dropdown is dismissed on every change so that suggestionsListView
                // is the only list shown. Emptying the text hides the erase button but does not
                // call hideSuggestions; only the erase button does that.
                if (editable.length() == 0) {
                    rootView.findViewById(R.id.button_erase_text).setVisibility(View.INVISIBLE);
                }
                else {
                    rootView.findViewById(R.id.button_erase_text).setVisibility(View.VISIBLE);
                    showSuggestions();
                }
            }
        });

        rootView.findViewById(R.id.button_erase_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AutoCompleteTextView) rootView.findViewById(R.id.location_search)).getText().clear();
                // Clearing the text fires afterTextChanged with length 0, which has already hidden
                // the erase button; this call then restores the current-location and history
                // panels.
                hideSuggestions();
            }
        });
    }

    /**
     * Uses GeolocationManager's last known location. If there is none, it shows a toast, keeps the
     * camera target as the pick and zooms out to 1 whatever the argument. Needs gMap set.
     */
    private void setMyLocation(float zoom) {
        if (GeolocationManager.INSTANCE.getLastLocation() == null) {
            Toast.makeText(getActivity(),R.string.MJNV4G,Toast.LENGTH_SHORT).show();
            latitude = gMap.getCameraPosition().target.latitude;
            longitude = gMap.getCameraPosition().target.longitude;
            zoom = 1f;
        } else {
            latitude = GeolocationManager.INSTANCE.getLastLocation().getLatitude();
            longitude = GeolocationManager.INSTANCE.getLastLocation().getLongitude();
        }
        gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom));
        updateMarkerAndCircle();
    }

    /**
     * Like setMyLocation, but reads getActualLocation and keeps the requested zoom when no
     * location is available.
     */
    private void setMyTrueLocation(float zoom) {
        if (GeolocationManager.INSTANCE.getActualLocation() == null) {
            Toast.makeText(getActivity(),R.string.MJNV4G,Toast.LENGTH_SHORT).show();
            latitude = gMap.getCameraPosition().target.latitude;
            longitude = gMap.getCameraPosition().target.longitude;
        } else {
            latitude = GeolocationManager.INSTANCE.getActualLocation().getLatitude();
            longitude = GeolocationManager.INSTANCE.getActualLocation().getLongitude();
        }
        // A NullPointerException from the camera animation is logged, and the marker and circle
        // are still updated afterwards.
        try {
            gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom));
        } catch(NullPointerException e) {
            e.printStackTrace();
            Log.e(TAG,"CameraUpdateFactory no pudo ejecutar la animacion del GoogleMap.");
        }
        updateMarkerAndCircle();
    }

    /**
     * Does something only when a location has been chosen. It stores the place in the history and
     * returns it, with the current marker title and distance option, to the activity.
     */
    private void selectLocation() {
        if (latitude != null && longitude != null) {
            // The adapter is refreshed only when a new entry was inserted; a duplicate leaves the
            // shown history as it is.
            if (addToLastLocations(markerOptions.getTitle(),latitude.floatValue(),longitude.floatValue())) {
                lastLocationsAdapter.clearHistory();
                lastLocationsAdapter.setLastLocations(mLastLocations);
            }
            // Clear the focus from the location_search View
            if (rootView.findViewById(R.id.location_search).isFocused()) {
                rootView.findViewById(R.id.location_search).clearFocus();
            }
            // Return the new location to the activity
            ((SelectLocationActivity)getActivity()).returnNewLocation(latitude.floatValue(), longitude.floatValue(), markerOptions.getTitle(), distanceOption);
        } else {
            Toast.makeText(getActivity(),R.string.ME58I2,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the pick through useActualLocation and, unlike selectLocation, does not add it to
     * the history.
     */
    private void selectActualLocation() {
        if (latitude != null && longitude != null) {
            // Clear the focus from the location_search View
            if (rootView.findViewById(R.id.location_search).isFocused()) {
                rootView.findViewById(R.id.location_search).clearFocus();
            }
            // Return the new location to the activity as actual
            ((SelectLocationActivity)getActivity()).useActualLocation(latitude.floatValue(), longitude.floatValue(), markerOptions.getTitle(), distanceOption);
        } else {
            Toast.makeText(getActivity(),R.string.MLMZOZ,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps the seek bar index to a zoom level that falls as the index grows. For example, 0 gives
     * 16, 4 gives 9 and 9 gives 1, and any index outside 0 to 9 gives 12.
     */
    private void updateCameraZoomByRadius(int distanceId) {
        switch (distanceId) {
            case 0:
                updateCameraZoom(16f);
                break;
            case 1:
                updateCameraZoom(15f);
                break;
            case 2:
                updateCameraZoom(13f);
                break;
            case 3:
                updateCameraZoom(10.5f);
                break;
            case 4:
                updateCameraZoom(9f);
                break;
            case 5:
                updateCameraZoom(8f);
                break;
            case 6:
                updateCameraZoom(6f);
                break;
            case 7:
                updateCameraZoom(4f);
                break;
            case 8:
                updateCameraZoom(2f);
                break;
            case 9:
                updateCameraZoom(1f);
                break;
            default:
                updateCameraZoom(12f);
                break;
        }
    }

    /**
     * Unboxes latitude and longitude, so a location must be set before this is called.
     */
    private void updateCameraZoom(float zoom) {
        currentZoom = zoom;
        gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), currentZoom));
    }

    /**
     * Returns true only when a new entry is inserted at the front. The trim to MAX_LAST_LOCATIONS
     * runs either way.
     */
    private boolean addToLastLocations(String description, float latitude, float longitude) {
        boolean added = false;
        if (mLastLocations != null) {
            boolean addLocation = true;
            // Every stored entry is checked. An entry counts as the same place when its
            // description equals the new, non-null description, or when both coordinates match
            // after a cast to float, the precision the caller passes.
            for(int i=0; i<mLastLocations.size(); i++) {
                ModelPlace place = mLastLocations.get(i);
                try {
                    if (description != null && description.equals(place.getDescription())) {
                        addLocation = false;
                    } else if ((float) place.getLatitude() == latitude){
                        if ((float) place.getLongitude() == longitude) {
                            addLocation = false;
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Log.e(TAG,"Se recupero una last location corrupta null.");
                    addLocation = false;
                }
            }
            if (addLocation) {
                ModelPlace newPlace = new ModelPlace(description, "", latitude, longitude,false);
                // Inserted at index 0 to keep the list newest first.
                mLastLocations.add(0, newPlace);
                added = true;
            }
            // One removal drops the oldest entry. For example, [A,B,C] plus D gives [D,A,B,C], and
            // removing index 3 leaves [D,A,B].
            if (mLastLocations.size() > MAX_LAST_LOCATIONS) {
                mLastLocations.remove(MAX_LAST_LOCATIONS);
            }
        }
        return added;
    }

    /**
     * Needs latitude, longitude and distanceOption set. Map taps instead call setMarker and
     * setCircle directly with the tapped point.
     */
    private void updateMarkerAndCircle () {
        // Show marker and circle with latitude and longitude
        LatLng latLngTarget = new LatLng(latitude, longitude);
        setMarker(latLngTarget);
        setCircle(latLngTarget, distanceOption);
    }

    /**
     * gMap.clear() removes every marker and circle, so this must run before setCircle or the new
     * circle would be wiped.
     */
    private void setMarker(LatLng latLngTarget) {
        // Clear the map
        gMap.clear();
        // Create a MarkerOptions object with the position
        markerOptions = new MarkerOptions().position(latLngTarget);
        // Start AsycnTask to geocode markerOptions
        new ReverseGeocodingTask(getActivity(),gMap,markerOptions).execute(latLngTarget);
    }

    /**
     * Keeps a single circle: the old one is removed, then one centred on latLng with the option's
     * radius in meters is added.
     */
    private void setCircle(LatLng latLng, DistanceOption distanceOption) {
        if (mCircle != null) {
            mCircle.remove();
        }
        double distanceMeters = distanceOption.getDistanceInMeters();
        // The ARGB colour 0x26FF0000 is red with alpha 0x26 out of 0xFF, about 15 percent opaque,
        // for both fill and outline.
        CircleOptions circleOptions = new CircleOptions()
                .center(latLng)
                .radius(distanceMeters)
                .fillColor(0x26FF0000)
                .strokeColor(0x26FF0000)
                .strokeWidth(1);
        mCircle = gMap.addCircle(circleOptions);
    }

    /**
     * Geocodes the typed text synchronously on the calling thread. It asks for up to 5 matches but
     * uses only the first.
     */
    private void onSearchAction(TextView v) {
        removeKeyboard();
        showMap();
        try {

            List<Address> addresses = geoCoder.getFromLocationName(v.getText().toString(), 5);

            // No match shows an alert. Any exception, such as an I/O failure from the geocoder, is
            // printed, and the pick stays unchanged.
            if (addresses.size() > 0) {
                gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude()), 15f));
                latitude = addresses.get(0).getLatitude();
                longitude = addresses.get(0).getLongitude();
                updateMarkerAndCircle();
            } else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle(R.string.MTRFNH);
                alertDialog.setMessage(R.string.ME58I2);
                alertDialog.setPositiveButton(android.R.string.ok, null);
                alertDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The suggestions panel opens only when the shared adapter has items. The current-location and
     * history panels are hidden either way, so when there are no suggestions, neither list is
     * shown.
     */
    private void showSuggestions() {
        if (suggestionsListView != null && suggestionsListView.getAdapter() != null) {
            if (suggestionsListView.getAdapter().getCount() != 0) {
                rootView.findViewById(R.id.autocomplete_suggestions_layout).setVisibility(View.VISIBLE);
            }
        }
        rootView.findViewById(R.id.use_current_location).setVisibility(View.GONE);
        rootView.findViewById(R.id.last_locations_layout).setVisibility(View.GONE);
    }

    /**
     * History reappears only when it is non-empty. Its height is not recomputed here, so it keeps
     * the value last set by setHeightLastLocationsLayout.
     */
    private void hideSuggestions() {
        rootView.findViewById(R.id.autocomplete_suggestions_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.use_current_location).setVisibility(View.VISIBLE);
        if (suggestionsListView != null && suggestionsListView.getAdapter() != null) {
            if (mLastLocations != null && !mLastLocations.isEmpty()) {
                rootView.findViewById(R.id.last_locations_layout).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Switches to search mode: the map, apply button, my-location button, footer and search icon
     * are hidden, and the back button is shown.
     */
    private void hideMap() {
        rootView.findViewById(R.id.google_map_container_fragment).setVisibility(View.GONE);
        rootView.findViewById(R.id.apply_location_button).setVisibility(View.GONE);
        rootView.findViewById(R.id.my_location_button).setVisibility(View.GONE);
        rootView.findViewById(R.id.select_location_footer).setVisibility(View.GONE);
        rootView.findViewById(R.id.icon_search_mag).setVisibility(View.GONE);
        rootView.findViewById(R.id.button_back_to_map).setVisibility(View.VISIBLE);
        // If suggestions are already visible, the current-location row and the history are not
        // shown here, so the lists never appear together.
        if (rootView.findViewById(R.id.autocomplete_suggestions_layout).getVisibility() != View.VISIBLE) {
            rootView.findViewById(R.id.use_current_location).setVisibility(View.VISIBLE);
            if (mLastLocations != null && !mLastLocations.isEmpty()) {
                rootView.findViewById(R.id.last_locations_layout).setVisibility(View.VISIBLE);
                setHeightLastLocationsLayout();
            }
        }
        ((AutoCompleteTextView) rootView.findViewById(R.id.location_search)).dismissDropDown();
    }

    /**
     * Reverses hideMap and also hides all three list panels.
     */
    private void showMap() {
        rootView.findViewById(R.id.google_map_container_fragment).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.apply_location_button).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.my_location_button).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.select_location_footer).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.icon_search_mag).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.button_back_to_map).setVisibility(View.GONE);
        rootView.findViewById(R.id.button_erase_text).setVisibility(View.INVISIBLE);
        // Hide list views
        rootView.findViewById(R.id.use_current_location).setVisibility(View.GONE);
        rootView.findViewById(R.id.last_locations_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.autocomplete_suggestions_layout).setVisibility(View.GONE);
        ((AutoCompleteTextView) rootView.findViewById(R.id.location_search)).dismissDropDown();
    }

    /**
     * Sizes the history list to its row count: 44 sp per row plus one pixel per row after the
     * first. So 1 row gets 44 sp, 2 rows 88 sp + 1 and 3 rows 132 sp + 2 px. Any other count,
     * including 0 or more than MAX_LAST_LOCATIONS, gets height 0. scaledDensity makes the height
     * follow the user's font scale, and the cast needs the list's parent to be a LinearLayout.
     */
    private void setHeightLastLocationsLayout() {
        // Set dynamic height and maximun of 3 locations
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float sScale = metrics.scaledDensity;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lastLocationsListView.getLayoutParams();
        switch (mLastLocations.size()) {
            case 1:
                params.height = (int) UnitConverter.spToPx(sScale, 44);
                lastLocationsListView.setLayoutParams(params);
                break;
            case 2:
                params.height = (int) UnitConverter.spToPx(sScale, 88) + 1;
                lastLocationsListView.setLayoutParams(params);
                break;
            case 3:
                params.height = (int) UnitConverter.spToPx(sScale, 132) + 2;
                lastLocationsListView.setLayoutParams(params);
                break;
            default:
                params.height = 0;
                lastLocationsListView.setLayoutParams(params);
                break;
        }

    }

    /**
     * Recentres at zoom 15 on a history or suggestion place. The panels switch back to map mode
     * even when place is null or the map is not ready yet.
     */
    private void performSearch(ModelPlace place) {
        removeKeyboard();
        showMap();
        if (place != null) {
            // Animate camera to selected place
            if (gMap != null) {
                latitude = place.getLatitude();
                longitude = place.getLongitude();
                gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15f));
                updateMarkerAndCircle();
            }
        }
    }

    /**
     * Hides the soft keyboard using the focused view's window token; when nothing has focus, it
     * does nothing.
     */
    private void removeKeyboard() {
        // Remove keyboard
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Because the instance is retained, the map and marker references are dropped with the view. A
     * later onActivityCreated and map-ready callback then set fresh ones.
     */
    @Override public void onDestroyView() {
        if (gMap != null) {
            gMap.clear();
            gMap = null;
        }
        markerOptions = null;
        fragment = null;
        super.onDestroyView();
    }

}
