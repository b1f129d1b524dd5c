/*
 * Shows a single location on a Google map, either as an exact titled marker or as a shaded circle
 * around a randomly shifted centre, and can also frame the user's own position next to it.
 * Coordinates and title come from the fragment arguments as strings; getLatLong parses them into
 * the shared latitude and longitude fields, which the map-ready callback and the "show my
 * location" button then read. A GoogleApiClient tied to onStart and onStop supplies the last known
 * device location. Location permission is requested from onConnected or the button, and
 * onRequestPermissionsResult fetches the location and turns on the my-location layer once it is
 * granted.
 */
package com.ralmeto.adoosapp.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.utils.UnitConverter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;

import java.util.Random;

public class GoogleMapFragment extends Fragment implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    public static final String EXTRA_SHOW_MY_LOCATION = "showMyLocation";

    /**
     * Set only inside the map-ready callback and cleared in onDestroyView, so the visibility
     * helpers and the button handler depend on the map having loaded first.
     */
    private GoogleMap gMap;
    /**
     * Boxed so they stay null until getLatLong fills them; the circle path later overwrites them
     * with the shifted centre, so every later read sees the displaced point.
     */
    private Double latitude, longitude;

    private View rootView;

    /**
     * Request code matched in onRequestPermissionsResult; requests from both the button and
     * onConnected use it.
     */
    private final int REQ_ACCESS_FINE_LOCATION = 456;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Last device location, filled in lazily from onConnected, from the permission result or from
     * the button click, and possibly still null if the fused provider has no fix.
     */
    private Location mLastLocation;
    private final float MAP_FINAL_ZOOM = 14f;
    /**
     * Circle radius in metres, as CircleOptions.radius expects; the same value sizes the bounds
     * used for visibility checks and camera framing.
     */
    private final int MAP_CIRCLE_RADIUS = 900;
    private boolean showMyLocation = false;

    public GoogleMapFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check keeps an existing client instead of building a second one if onCreate
        // runs again on the same instance.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    @Override
    public void onStart() {
        // Connecting here and disconnecting in onStop limits location work to while the fragment
        // is started; onConnected fires asynchronously after this.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    public void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_googlemap, container, false);
        // Only the key's presence matters, not its value; it both enables the button and triggers
        // the padding and my-location setup in the map callback.
        if (getArguments().containsKey(EXTRA_SHOW_MY_LOCATION)) {
            showMyLocation = true;
            rootView.findViewById(R.id.btn_show_my_location).setVisibility(View.VISIBLE);
        }
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.google_map_container_fragment);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                Log.d(GoogleMapFragment.class.getSimpleName(), "mapa listo, configurando...");
                if (googleMap == null) {
                    Log.e(GoogleMapFragment.class.getSimpleName(), "ERROR");
                    return;
                }
                gMap = googleMap;

                // Either branch must run before moveCamera, because both call getLatLong, which
                // fills latitude and longitude; without it the LatLng would be built from null
                // fields.
                if (getBundleBoolean(getArguments(), "marker", false)) {
                    setMarker(googleMap);
                } else {
                    setCircleWithTitle(googleMap);
                }
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(latitude, longitude), MAP_FINAL_ZOOM));
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                googleMap.getUiSettings().setZoomControlsEnabled(false);

                // Bottom padding of 50 dp keeps the map's own controls and the centre clear of the
                // show-my-location button overlaid on the map.
                if (showMyLocation) {
                    gMap.setPadding(UnitConverter.dpToPx(12), UnitConverter.dpToPx(12),
                            UnitConverter.dpToPx(12), UnitConverter.dpToPx(50));

                    rootView.findViewById(R.id.btn_show_my_location)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Permission is requested only on Android M and above when
                                    // neither fine nor coarse is granted; on older versions the
                                    // grant is assumed and the else branch runs.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                                            ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                                                    != PackageManager.PERMISSION_GRANTED &&
                                            ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                                                    != PackageManager.PERMISSION_GRANTED) {
                                        requestPermissions(new String[]{
                                                        Manifest.permission.ACCESS_FINE_LOCATION},
                                                REQ_ACCESS_FINE_LOCATION);
                                    } else {
                                        // Fetches the location here only if none was cached yet,
                                        // the client is connected and at least one location
                                        // permission is held; otherwise the cached value or null
                                        // is used.
                                        if (mLastLocation == null && mGoogleApiClient.isConnected() &&
                                                (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                                                        == PackageManager.PERMISSION_GRANTED ||
                                                        ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                                                                == PackageManager.PERMISSION_GRANTED)) {
                                            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                                        }
                                        if (mLastLocation != null) {
                                            LatLng miPos = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                                            final LatLng loca = new LatLng(GoogleMapFragment.this.latitude, GoogleMapFragment.this.longitude);

                                            // The camera only moves if the user's point or any
                                            // corner of the circle's bounding square is off
                                            // screen; if both are already visible nothing changes.
                                            if (!isLocationVisible(miPos) ||
                                                    !isLocationVisible(loca, MAP_CIRCLE_RADIUS)) {

                                                // The bounds take the user's point plus the
                                                // north-east and south-west corners of the circle's
                                                // square, so the whole circle and the user fit, with
                                                // 20 px padding at the edges.
                                                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                                builder.include(miPos);
                                                builder.include(circleToBounds(loca, MAP_CIRCLE_RADIUS).northeast);
                                                builder.include(circleToBounds(loca, MAP_CIRCLE_RADIUS).southwest);
                                                LatLngBounds bounds = builder.build();
                                                int padding = 20;
                                                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                                                googleMap.animateCamera(cu);
                                            }
                                        }
                                    }
                                }
                            });
                    markMyLocation(gMap);
                }
            }
        });
        return rootView;
    }

    /**
     * Turns on the blue-dot layer only with fine permission; with only coarse permission granted
     * the layer stays off.
     */
    private void markMyLocation(GoogleMap gMap) {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            gMap.setMyLocationEnabled(true);
        }
    }

    private boolean isLocationVisible(LatLng loca) {
        return gMap.getProjection().getVisibleRegion().latLngBounds.contains(loca);
    }

    /**
     * Treats the circle as visible only if both corners of its bounding square lie inside the
     * visible region; with radius 900 those corners sit about 900 m north and east, and 900 m
     * south and west, of the centre.
     */
    private boolean isLocationVisible(LatLng loca, float radius) {
        LatLngBounds latLngBounds = gMap.getProjection().getVisibleRegion().latLngBounds;
        LatLngBounds circleBounds = circleToBounds(loca, radius);
        return latLngBounds.contains(circleBounds.northeast) && latLngBounds.contains(circleBounds.southwest);
    }

    /**
     * Draws a translucent grey circle with no stroke, plus an invisible marker (alpha 0) whose
     * only job is to show the title in an info window over the circle.
     */
    private void setCircleWithTitle(GoogleMap googleMap) {
        Bundle bundle = getArguments();
        getLatLong(bundle, googleMap);

        // Shift the centre by a random offset of up to 200 m so the exact position is not revealed
        final double METROS_POR_GRADO_LATITUD = 111111d;
        final double OFFSET_METROS = 200d;
        final double offsetLatitud = OFFSET_METROS * (1 / METROS_POR_GRADO_LATITUD)
                * new Random().nextDouble();
        // Uses the unshifted latitude, since latitude is reassigned only after both offsets are
        // computed.
        final double metrosPorGradoLongitud = METROS_POR_GRADO_LATITUD * Math.cos(Math.toRadians(latitude));
        final double offsetLongitud = OFFSET_METROS * (1 / metrosPorGradoLongitud)
                * new Random().nextDouble();
        // nextDouble is in [0, 1), so each offset is zero or positive and the centre moves only
        // north and east, each by less than 200 m.
        latitude = latitude + offsetLatitud;
        longitude = longitude + offsetLongitud;

        googleMap.addCircle(new CircleOptions()
                .center(new LatLng(latitude, longitude))
                .radius(MAP_CIRCLE_RADIUS)
                .strokeColor(Color.TRANSPARENT)
                .fillColor(Color.argb(130, 65, 87, 94)));
        Marker marker = googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .title(bundle.getString("title"))
                .alpha(0.0f));
        try {
            marker.showInfoWindow();
        } catch (java.lang.OutOfMemoryError e) {
        }
    }

    /**
     * Returns the square that just encloses the circle: its corners are radius × √2 away at
     * bearings 45° and 225°. For radius 900 the diagonal is about 1273 m, which puts each corner
     * about 900 m from the centre along both axes.
     */
    public LatLngBounds circleToBounds(LatLng center, double radius) {
        LatLng southwestCorner = SphericalUtil.computeOffset(center, radius * Math.sqrt(2.0), 225.0);
        LatLng northeastCorner = SphericalUtil.computeOffset(center, radius * Math.sqrt(2.0), 45.0);
        return new LatLngBounds(southwestCorner, northeastCorner);
    }

    /**
     * A null bundle gives false regardless of defaultValue; otherwise Bundle.getBoolean returns a
     * primitive that is autoboxed, which gives false for a missing key.
     */
    private Boolean getBundleBoolean(Bundle bundle, String key, boolean defaultValue) {
        Boolean value;
        if (bundle == null) {
            value = false;
        } else {
            value = bundle.getBoolean(key);
            if (value == null) {
                value = defaultValue;
            }
        }
        return value;
    }

    private void setMarker(GoogleMap googleMap) {
        Bundle bundle = getArguments();
        getLatLong(bundle, googleMap);
        Marker marker = googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .title(bundle.getString("title")));
        marker.showInfoWindow();
    }

    /**
     * A missing key falls back to "0" and an empty string is also read as 0, so both give
     * coordinate 0; a non-numeric string makes Double.parseDouble throw NumberFormatException.
     * With no bundle, earlier values are kept and only nulls become 0.
     */
    private void getLatLong(Bundle bundle, GoogleMap googleMap) {
        if (bundle != null) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(true);
            }
            Log.d(getClass().getSimpleName(), "lat " + bundle.getString("lat"));
            Log.d(getClass().getSimpleName(), "long " + bundle.getString("long"));
            String latStr = getBundleString(bundle, "lat", "0");
            latitude = Double.parseDouble(latStr.isEmpty() ? "0" : latStr);
            String longStr = getBundleString(bundle, "long", "0");
            longitude = Double.parseDouble(longStr.isEmpty() ? "0" : longStr);
        } else {
            if (latitude == null) latitude = 0d;
            if (longitude == null) longitude = 0d;
        }
    }

    /**
     * Returns defaultValue only when the key is absent or mapped to null; an empty string is
     * returned as is, which is why getLatLong checks for empty strings separately.
     */
    public String getBundleString(Bundle bundle, String key, String defaultValue) {
        String value = bundle.getString(key);
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQ_ACCESS_FINE_LOCATION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mGoogleApiClient.isConnected() && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                    }
                    markMyLocation(gMap);
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing removes the circle and markers, and nulling the field keeps later calls from
        // using the map of a destroyed view.
        if (gMap != null) {
            gMap.clear();
            gMap = null;
        }
        super.onDestroyView();
    }

    /**
     * Runs after connect() succeeds; without any location permission on M and above it asks for
     * fine location, otherwise it caches the last known location for the button handler.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    REQ_ACCESS_FINE_LOCATION);
        } else {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.e(getClass().getSimpleName(), "onConnectionSuspended: " + i);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e(getClass().getSimpleName(), "onConnectionFailed - result: " + connectionResult);
    }
}
