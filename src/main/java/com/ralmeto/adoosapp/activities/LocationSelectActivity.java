/*
 * Lets the user pick an address, either by typing or from a list of the device's current location
 * followed by up to five recent picks. The picked address is returned to the caller as JSON. While
 * the search field is empty the list shows the current location and history. Once text is entered,
 * the list switches to a filtering location adapter. A tap on a history or search item saves it to
 * the history stored in preferences and then finishes. A tap on the current-location entry may
 * first need the fine-location permission, and the result then arrives through
 * onRequestPermissionsResult.
 */
package com.ralmeto.adoosapp.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.LocationListAdapter;
import com.ralmeto.adoosapp.adapters.PreviousSearchesAdapter;
import com.ralmeto.adoosapp.utils.AddressUtils;
import com.ralmeto.adoosapp.utils.ColorUtils;
import com.ralmeto.adoosapp.utils.GeolocationManager;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendesk.util.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class LocationSelectActivity extends TrackedActivity {

    public static final String LOCATION_SELECT_RESULT = "location_select_result";
    public static final String IS_MY_LOCATION = "is_my_location";
    /**
     * This is the cap on stored recent searches, which saveSearch enforces.
     */
    private static final int LIST_MAX_SIZE = 5;
    /**
     * This empty JSON array is the fallback for a missing preference, so a first run deserializes
     * to an empty list.
     */
    private static final String DEFAULT_LIST_VALUE = "[]";
    /**
     * This request code ties the permission request in setList to its handler in
     * onRequestPermissionsResult.
     */
    private final int MY_PERMISSIONS_REQUEST = 123;
    private EditText mLocationEditText;
    private ListView mLocationList;
    private ImageView mEraseIcon;
    private PreviousSearchesAdapter mPreviousSearchesAdapter;
    private LocationListAdapter mLocationAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_select);
        setToolbar();
        mLocationList = (ListView) findViewById(R.id.list_previous_locations);
        mLocationEditText = (EditText) findViewById(R.id.edit_text_location);
        mEraseIcon = (ImageView) findViewById(R.id.location_erase_icon);
        // setList must run before setEditText, because the text watcher swaps between the two
        // adapters that setList creates.
        setList();
        setEditText();
        setEraseIcon();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        View closeButton = toolbar.findViewById(R.id.return_to_filters);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button finishes without calling setResult, so the caller gets the
                // platform's default cancelled result with no address.
                closeKeyboard();
                finish();
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView mToolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(getString(R.string.M575TB));
    }

    private void setList() {
        // A pick from typed search is saved to history before the result is set, so it shows at
        // the top of the list next time.
        mLocationAdapter = new LocationListAdapter(this) {
            @Override
            protected void onItemClick(Address address, String addressLine) {
                saveSearch(address);
                mLocationEditText.setText(addressLine);
                setResultAndFinish(false, address);
            }
        };

        List<Address> allData = new ArrayList<>();
        Address currentLocation = getCurrentLocation();
        // When no location can be found or geocoded, the current-location entry is left out, and
        // the list holds only past searches.
        if (currentLocation != null) {
            allData.add(currentLocation);
        }
        allData.addAll(getLastSearches());

        mPreviousSearchesAdapter = new PreviousSearchesAdapter(this, allData) {
            @Override
            protected void onItemClick(Address address, boolean isMyLocation) {
                // A current-location pick is never passed to saveSearch, so history holds only
                // addresses picked from search or from history.
                if (!isMyLocation) {
                    saveSearch(address);
                    mLocationEditText.setText(AddressUtils.getFormattedAddress(address));
                    setResultAndFinish(isMyLocation, address);
                }else{
                    // Below API 23, permissions are granted at install time, so the address is
                    // returned at once.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (ContextCompat.checkSelfPermission(LocationSelectActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                            // The request is asynchronous, so nothing is returned here. Finishing
                            // happens in onRequestPermissionsResult if the user grants it.
                            LocationSelectActivity.this.requestPermissions(
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    MY_PERMISSIONS_REQUEST);
                        } else {
                            mLocationEditText.setText(AddressUtils.getFormattedAddress(address));
                            setResultAndFinish(isMyLocation, address);
                        }
                    } else {
                        mLocationEditText.setText(AddressUtils.getFormattedAddress(address));
                        setResultAndFinish(isMyLocation, address);
                    }
                }
            }
        };

        mLocationList.setAdapter(mPreviousSearchesAdapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {
                // An empty grantResults array, for example when the request is interrupted, is
                // treated as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The location is looked up again instead of reusing the tapped address. If
                    // that lookup gives null, the screen stays open.
                    Address mCurrentAddress = getCurrentLocation();
                    if (mCurrentAddress != null) {
                        mLocationEditText.setText(AddressUtils.getFormattedAddress(mCurrentAddress));
                        setResultAndFinish(true, mCurrentAddress);
                    }
                } else {
                    Log.e("PostAd", "No se garantizaron los permisos para el manejo de la camara, se sale de la actividad.");
                }

            }
        }
    }

    private void setEditText() {
        mLocationEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // String.valueOf turns the text into a string so the emptiness check works on it.
                // Clearing the field, by hand or with the erase icon, brings back the history
                // list.
                if (StringUtils.isEmpty(String.valueOf(s))) {
                    mLocationList.setAdapter(mPreviousSearchesAdapter);
                    mEraseIcon.setVisibility(View.GONE);
                    showHintSearchIcon(true);
                } else {
                    mLocationList.setAdapter(mLocationAdapter);
                    mEraseIcon.setVisibility(View.VISIBLE);
                    showHintSearchIcon(false);

                    // The cast holds because mLocationAdapter was set on the line above. Each new
                    // keystroke starts the filter again with the full current text.
                    LocationListAdapter adapter = ((LocationListAdapter) mLocationList.getAdapter());
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setEraseIcon() {
        mEraseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLocationEditText.setText("");
            }
        });
    }

    private void showHintSearchIcon(boolean show) {
        Drawable hintSearchIcon = getHintSearchIcon();
        // Only the left compound drawable is set. Passing null hides the search hint while text is
        // present.
        mLocationEditText.setCompoundDrawablesWithIntrinsicBounds(show ? hintSearchIcon : null, null, null, null);
    }

    private Drawable getHintSearchIcon() {
        Drawable hintSearchIcon = ContextCompat.getDrawable(this, R.drawable.ic_action_search_20);
        // The drawable is wrapped so that the tint and tint mode can be applied on older API
        // levels.
        hintSearchIcon = DrawableCompat.wrap(hintSearchIcon);
        DrawableCompat.setTint(hintSearchIcon, ColorUtils.getColor(this, R.color.light_gray));
        DrawableCompat.setTintMode(hintSearchIcon, PorterDuff.Mode.SRC_ATOP);
        return hintSearchIcon;
    }

    private Address getCurrentLocation() {
        Location mCurrentLocation = GeolocationManager.INSTANCE.getActualLocation();
        // Falls back to GeolocationManager's mock location; with neither, there is no current
        // location to offer and null is returned.
        if (mCurrentLocation == null) {
            mCurrentLocation = GeolocationManager.INSTANCE.getMockLocation();
        }
        if (mCurrentLocation == null) return null;

        LatLng latLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
        Address address = null;
        try {
            // Only the first geocoder match is used. A geocoder failure, or an empty match list
            // that makes get(0) throw, is caught, and null is returned.
            address = new Geocoder(getApplicationContext()).getFromLocation(
                    latLng.latitude, latLng.longitude, 1).get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return address;
    }

    //Methods to check the last searches
    private LinkedList<Address> getLastSearches() {
        Type type = new TypeToken<LinkedList<Address>>() {
        }.getType();
        // The history is stored as a Gson JSON array of Address under the "last_searches" key,
        // most recent first.
        String stringList = PreferencesManager.INSTANCE.read().getString("last_searches", DEFAULT_LIST_VALUE);
        return new Gson().fromJson(stringList, type);
    }

    /**
     * This is a most-recent-first list with no duplicates. For example, stored [A,B,C,D,E] plus
     * new F drops E and gives [F,A,B,C,D]. Picking C again instead moves it to the front, giving
     * [C,A,B,D,E], with nothing trimmed.
     */
    private void saveSearch(Address newLocation) {
        LinkedList<Address> storedList = getLastSearches();

        // Duplicates are removed before the size check, so re-picking a stored address never
        // evicts another entry.
        remove(storedList, newLocation);

        if (storedList.size() >= LIST_MAX_SIZE) {
            storedList.removeLast();
        }

        storedList.addFirst(newLocation);

        String stringList = new Gson().toJson(storedList);
        PreferencesManager.INSTANCE.edit().putString("last_searches", stringList).apply();
    }

    private void remove(List<Address> storedList, Address newLocation) {
        Iterator<Address> iterator = storedList.iterator();
        while (iterator.hasNext()) {
            Address location = iterator.next();
            // Two entries count as the same place only when latitude and longitude are exactly
            // equal; address text is not compared.
            if (location.getLatitude() == newLocation.getLatitude() && location.getLongitude() == (newLocation.getLongitude())) {
                iterator.remove();
            }
        }
    }

    private void setResultAndFinish(boolean isCurrentLocation, Address selectedAddress) {
        closeKeyboard();
        // The caller receives the Address as a JSON string and must deserialize it with Gson.
        // IS_MY_LOCATION tells it whether this was the current-location entry.
        String addressAsJson = new Gson().toJson(selectedAddress);
        Intent intent = new Intent();
        intent.putExtra(IS_MY_LOCATION, isCurrentLocation);
        intent.putExtra(LOCATION_SELECT_RESULT, addressAsJson);
        setResult(Activity.RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);
        }
        // Besides hiding the keyboard now, this sets the window's soft-input mode to keep the
        // keyboard hidden while the activity finishes.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
