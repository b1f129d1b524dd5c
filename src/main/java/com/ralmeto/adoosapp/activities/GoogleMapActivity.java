/*
 * Hosts GoogleMapFragment in the fragment container, under a toolbar whose up arrow closes the
 * screen.
 */
package com.ralmeto.adoosapp.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.fragments.GoogleMapFragment;

/**
 * A full-screen map of a place: GoogleMapFragment, given this screen's extras ("title", "lat",
 * "long", "marker", "showMyLocation") as its arguments.
 */
public class GoogleMapActivity extends TrackedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_holder);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getStringExtra("title"));

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and adding another would duplicate it.
        if (savedInstanceState == null) {
            GoogleMapFragment mapFragment = new GoogleMapFragment();
            // An empty Bundle when there are no extras, so the fragment always gets non-null
            // arguments.
            mapFragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mapFragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
