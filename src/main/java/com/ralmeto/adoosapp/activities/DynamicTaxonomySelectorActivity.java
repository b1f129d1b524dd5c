/*
 * Lets the user drill down a category tree, one SelectCategoryFragment per level, and returns the
 * chosen leaf taxonomy as the activity result. Root categories go in the first frame, level-1
 * children in the second, level-2 children in the third, and deeper levels in the main frame. Each
 * fragment's back stack entry is named with the same string as its tag, so getCurrentFragment can
 * map the top entry back to its fragment. A back stack listener closes the activity when the stack
 * empties and clears the selection in whichever fragment is then on top.
 */
package com.ralmeto.adoosapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.fragments.SelectCategoryFragment;
import com.ralmeto.adoosapp.interfaces.TaxonomyListener;
import com.ralmeto.adoosapp.models.Taxonomy;
import com.ralmeto.adoosapp.utils.TaxonomiesManager;

public class DynamicTaxonomySelectorActivity extends TrackedActivity implements TaxonomyListener {

    /**
     * Result extra key carrying the leaf taxonomy, returned with RESULT_OK.
     */
    public static final String TAXONOMY_SELECTED = "taxonomySelected";
    /**
     * When false, the first taxonomy from the manager is left out of the root list.
     */
    public static final String ALL_CATEGORIES = "allCategories";
    /**
     * Passed to every child-level fragment through setShowFather; the root fragment never receives
     * it.
     */
    public static final String SUB_CATEGORIES_ALL = "subCategoriesAll";// Will the father be selectable?

    private Toolbar mainToolbar;

    private FrameLayout mainFrame, frame2, frame3, frame1;


    private boolean allCategories, subCategoriesAll;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamictaxonomyselector);

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        SelectCategoryFragment fragment = new SelectCategoryFragment();

        allCategories = getIntent().getBooleanExtra(ALL_CATEGORIES, false);
        subCategoriesAll = getIntent().getBooleanExtra(SUB_CATEGORIES_ALL, false);

        if (allCategories) {
            fragment.setTaxonomyList(TaxonomiesManager.INSTANCE.getTaxonomies());
        } else {
            // subList(1, size) drops index 0, so the manager's list must hold at least one entry
            // or this throws IndexOutOfBoundsException.
            fragment.setTaxonomyList(TaxonomiesManager.INSTANCE.getTaxonomies().subList(1, TaxonomiesManager.INSTANCE.getTaxonomies().size()));
        }
        fragment.setListener(this);
        // The root entry and its tag are both "0", keeping the name-equals-tag rule
        // getCurrentFragment depends on.
        trans.addToBackStack("0");

        trans.replace(R.id.taxonomy_frame_1, fragment, "0");
        trans.commit();
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {


            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    finish();
                }
                // Runs after every pop, so the list that becomes visible again has removeSelected
                // called on it.
                if (getCurrentFragment() != null) {
                    ((SelectCategoryFragment) getCurrentFragment()).removeSelected();
                } else {
                    Log.d("asdas", "Es null");
                }

            }

        });

        frame3 = (FrameLayout) findViewById(R.id.taxonomy_frame_3);
        frame2 = (FrameLayout) findViewById(R.id.taxonomy_frame_2);
        frame1 = (FrameLayout) findViewById(R.id.taxonomy_frame_1);
        mainFrame = (FrameLayout) findViewById(R.id.main_frame);

        mainToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mainToolbar);
    }

    @Override
    public void onBackPressed() {
        // At the root entry, back closes the activity directly instead of popping the root
        // fragment.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private Fragment getCurrentFragment() {
        FragmentManager manager = getSupportFragmentManager();
        // Returns null with an empty stack; otherwise the top entry's name is used as the fragment
        // tag, which holds only because every transaction here uses the same string for both.
        if (manager.getBackStackEntryCount() == 0) return null;
        String tag = manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName();
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Override
    public void onTaxonomySelected(final Taxonomy taxonomySelected) {
        // A leaf ends the selection and returns it to the caller; a taxonomy with children opens
        // another list.
        if (!taxonomySelected.hasChildren()) {
            Intent result = new Intent();
            result.putExtra(TAXONOMY_SELECTED, taxonomySelected);
            setResult(RESULT_OK, result);
            finish();
        } else {
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.enter, R.anim.exit);
            final SelectCategoryFragment fragment = new SelectCategoryFragment();
            fragment.setShowFather(subCategoriesAll);
            fragment.setListener(DynamicTaxonomySelectorActivity.this);
            fragment.setTaxonomyList(taxonomySelected.getChildren());

            // Example: with entries "0", "1", "2" open and another level-1 item picked, popping
            // "1" inclusive removes "2" and "1", leaving "0", then the new list goes in frame 2
            // and frame 3 is hidden. Pops and this commit are queued and run in that order.
            switch (taxonomySelected.getLevel()) {
                case 1:
                    getSupportFragmentManager().popBackStack(String.valueOf(taxonomySelected.getLevel()), FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    frame2.setVisibility(View.VISIBLE);
                    frame3.setVisibility(View.GONE);

                    trans.replace(R.id.taxonomy_frame_2, fragment, String.valueOf(taxonomySelected.getLevel()));
                    break;
                case 2:

                    // Picking another level-2 item removes only the previous level-2 list and
                    // anything above it; frame 2 keeps its list.
                    getSupportFragmentManager().popBackStack(String.valueOf(taxonomySelected.getLevel()), FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    frame3.setVisibility(View.VISIBLE);

                    trans.replace(R.id.taxonomy_frame_3, fragment, String.valueOf(taxonomySelected.getLevel()));
                    break;
                default:
                    // Levels other than 1 and 2 go to the main frame without popping earlier
                    // entries.
                    trans.replace(R.id.main_frame, fragment, String.valueOf(taxonomySelected.getLevel()));
                    break;
            }
            // Entry named with the level, matching the fragment tag set above.
            trans.addToBackStack(String.valueOf(taxonomySelected.getLevel()));
            trans.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.simple_menu, menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up button in action bar clicked; behave like back
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
