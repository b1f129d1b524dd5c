/*
 * Hosts CounterOfferFragment for a single item. onCreate sets up the toolbar and then passes the
 * item from the launching intent to the fragment, which does the offer work. The activity itself
 * only adds an up arrow that behaves like the back button.
 */
package com.ralmeto.adoosapp.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.fragments.CounterOfferFragment;

/**
 * Activity for sending offer of single item
 */
public class PriceDropSingleActivity extends TrackedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_drop);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setFragment();
    }

    /**
     * Set fragment, sending item to fragment
     */
    private void setFragment() {
        CounterOfferFragment counterOfferFragment = new CounterOfferFragment();

        Bundle bundle = new Bundle();
        // The "item" extra is forwarded unchanged under the same key. If the caller did not set
        // it, the fragment's arguments hold null for it.
        bundle.putSerializable("item", getIntent().getSerializableExtra("item"));

        counterOfferFragment.setArguments(bundle);

        // replace removes any fragment already in frame_container, so the container holds only
        // this one. The "PriceDrop" tag lets it be looked up by name.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, counterOfferFragment, "PriceDrop").commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Action to do when the backButton is pressed.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Load the action bar layout
        getMenuInflater().inflate(R.menu.simple_menu, menu);
        // Show the back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }
}
