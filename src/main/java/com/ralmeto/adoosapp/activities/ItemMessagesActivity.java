package com.ralmeto.adoosapp.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.fragments.LayerItemMessagesFragment;
import com.ralmeto.adoosapp.models.RalmetoItem;

/**
 * The conversations about one of the user's items, the "preload" extra: LayerItemMessagesFragment
 * with the item's id as "post_id", under the item's title.
 */
public class ItemMessagesActivity extends TrackedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_holder);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RalmetoItem item = (RalmetoItem) getIntent().getSerializableExtra("preload");
        setTitle(item.getTitle());
        if (savedInstanceState == null) {
            LayerItemMessagesFragment fragment = new LayerItemMessagesFragment();
            Bundle args = new Bundle();
            args.putString("post_id", item.getId());
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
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
