/*
 * Hosts SelectLocationFragment full screen and returns a chosen location to the calling activity.
 * onCreate passes the caller's "progress" extra, defaulting to 4, on to the fragment as an
 * argument. returnNewLocation and useActualLocation each put latitude, longitude, description and
 * an optional distance id into a RESULT_OK intent, then finish. The two differ only in the
 * is_mock_location flag they set.
 */
package com.ralmeto.adoosapp.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.fragments.SelectLocationFragment;
import com.ralmeto.adoosapp.models.DistanceOption;

public class SelectLocationActivity extends TrackedActivity {

    public static final String TAG = "selectLocationActivity";


    public static final int defaultDistanceId = 5;

    private SelectLocationFragment selectionFragment;
    private Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_map_without_toolbar);
        // On Lollipop and later, the layout extends under a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // Falls back to 4 both when there are no extras and when the key is absent.
        int progress = getIntent().getExtras() != null ? getIntent().getExtras().getInt("progress", 4):4;

        selectionFragment  = new SelectLocationFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("progress", progress);
        selectionFragment.setArguments(bundle);

        // The tag "selectLocation" lets the fragment be looked up later through the fragment
        // manager.
        getSupportFragmentManager().beginTransaction().replace(R.id.google_map_container_fragment, selectionFragment, "selectLocation").commit();
    }


    public void returnNewLocation(final float latitude, final float longitude, final String locationDescription, DistanceOption distanceOption) {
        Intent data = new Intent();
        data.putExtra("latitude", latitude);
        data.putExtra("longitude", longitude);
        data.putExtra("location_description", locationDescription);
        // True marks a point picked on the map; useActualLocation sends false for the same key.
        data.putExtra("is_mock_location", true);
        // With no distance option, the key is left out entirely, so the caller finds it absent
        // rather than set to a default.
        if(distanceOption!=null)
            data.putExtra("distance", distanceOption.getId());
        setResult(RESULT_OK, data);
        finish();
    }

    public void useActualLocation(final float latitude, final float longitude, final String locationDescription, DistanceOption distanceOption){
        Intent data = new Intent();
        data.putExtra("latitude", latitude);
        data.putExtra("longitude", longitude);
        data.putExtra("location_description", locationDescription);
        data.putExtra("is_mock_location", false);
        if(distanceOption!=null)
            data.putExtra("distance", distanceOption.getId());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        selectionFragment = null;
        super.onDestroy();
    }
}
