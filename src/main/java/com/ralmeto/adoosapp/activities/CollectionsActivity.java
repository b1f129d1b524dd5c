/*
 * Hosts a CollectionsFragment for one collection. The id comes from the COLLECTION_ID int extra,
 * defaults to 1, and is passed to the fragment as the "collection_id" argument. The fragment is
 * tagged with its class name, and the action bar's Up button acts as Back.
 */
package com.ralmeto.adoosapp.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.fragments.CollectionsFragment;

public class CollectionsActivity extends TrackedActivity {

    /**
     * Intent extra key; callers must put the id as an int, since it is read with getIntExtra.
     */
    public static String COLLECTION_ID = "collectionID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collections);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        CollectionsFragment collectionsFragment = new CollectionsFragment();
        Bundle args = new Bundle();
        // A missing extra falls back to collection 1.
        args.putInt("collection_id", getIntent().getIntExtra(COLLECTION_ID, 1));
        collectionsFragment.setArguments(args);
        // The class-name tag lets the fragment be found again with findFragmentByTag.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.collections_frame, collectionsFragment, CollectionsFragment.class.getName())
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.simple_menu, menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up returns through the normal back navigation.
                onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }
}
