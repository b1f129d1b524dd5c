/*
 * Hosts a category item list fragment and lets the user cycle its layout through three numeric
 * types from an action bar button. On creation the layout type is read from the preferences store,
 * applied to the fragment and shown as the menu icon. Each tap advances the type, swaps the icon,
 * saves the new value under PREF_CATLIST_LAYOUT and pushes it to the fragment, so the next launch
 * opens with the last chosen layout. The toolbar is registered with the fragment through
 * setTopWipableViews before the fragment is attached.
 */
package com.ralmeto.adoosapp.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.fragments.CategoryListPrototypeFragment;
import com.ralmeto.adoosapp.interfaces.ItemsFragmentContainer;
import com.ralmeto.adoosapp.utils.PreferencesManager;

import java.util.Arrays;

public class CategoryListPrototypeActivity extends TrackedActivity implements ItemsFragmentContainer {

    public static final String PREF_CATLIST_LAYOUT = "catListLayout";
    private int layoutType;
    private CategoryListPrototypeFragment itemsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categorylist_prototype);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        itemsFragment = new CategoryListPrototypeFragment();
        itemsFragment.setTopWipableViews(Arrays.asList(new View[]{toolbar}));


        // 2 is the default when no layout has been stored yet, so a first launch uses the same
        // type that the menu maps to the small list icon.
        layoutType = PreferencesManager.INSTANCE.read().getInt(PREF_CATLIST_LAYOUT, 2);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_frame_container, itemsFragment).commit();

        // The saved type is applied to the fragment instance here; onCreateOptionsMenu reads the
        // same field to pick the matching icon.
        itemsFragment.changeLayout(layoutType);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_catlist_prototype, menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The icon reflects the current type: 2 gives the small list icon, 0 the big one, and any
        // other value the staggered one.
        if (layoutType == 2)
            menu.findItem(R.id.action_change_layout).setIcon(R.drawable.ic_action_list_small);
        else if (layoutType == 0)
            menu.findItem(R.id.action_change_layout).setIcon(R.drawable.ic_action_list_big);
        else
            menu.findItem(R.id.action_change_layout).setIcon(R.drawable.ic_action_list_staggered);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_change_layout:
                changeLayout(item);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Cycles 2 to 0 to 1 and back to 2; any stored value other than 2 or 0 falls into the last
     * branch and becomes 2. For example, a stored 2 becomes 0 after one tap, 1 after two and 2
     * again after three.
     */
    private void changeLayout(MenuItem item) {

        if (layoutType == 2) {
            layoutType = 0;
            item.setIcon(R.drawable.ic_action_list_big);
        } else if (layoutType == 0) {
            layoutType = 1;
            item.setIcon(R.drawable.ic_action_list_staggered);
        } else {
            layoutType = 2;
            item.setIcon(R.drawable.ic_action_list_small);
        }
        // Store data
        PreferencesManager.INSTANCE.edit().putInt(PREF_CATLIST_LAYOUT, layoutType).apply();
        // The fragment is updated only after the new value has been queued for saving, so the
        // screen and the stored preference agree.
        itemsFragment.changeLayout(layoutType);
    }

    @Override
    public void onItemsRetrieved() {

    }

    @Override
    public void onSearchWiderArea() {
        // Clears the fragment's stop flag so that it may load items again.
        itemsFragment.setStopItemsLoad(false);
    }
}
