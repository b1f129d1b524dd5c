/*
 * Shows the category selection step for posting an ad by placing a DynamicTaxonomySelectorFragment
 * into the taxonomies_list container when the activity is created.
 */
package com.ralmeto.adoosapp.activities;

import android.os.Bundle;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.fragments.DynamicTaxonomySelectorFragment;

public class PostAdCategorySelectionActivity extends TrackedActivity
{

    public static final String EXTRA_ITEM_CATEGORY = "itemCategory";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_postad_category_selection);

        setTaxonomySelector();
    }

    /**
     * replace swaps out any fragment already in the container, including one restored after
     * recreation.
     */
    private void setTaxonomySelector()
    {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.taxonomies_list, new DynamicTaxonomySelectorFragment())
                .commit();
    }

}
