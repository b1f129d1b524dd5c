/*
 * Drill-down category picker that lays out taxonomy lists side by side in child fragments. The
 * root list opens in frame 1. Picking a taxonomy with children opens those children in frame 2,
 * frame 3 or the main frame, depending on the picked taxonomy's level. Each list is pushed on the
 * child back stack under its level number as both entry name and tag. Picking a taxonomy without
 * children, or the root taxonomy, finishes the host activity with that taxonomy as the result.
 */
package com.ralmeto.adoosapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.interfaces.TaxonomyListener;
import com.ralmeto.adoosapp.models.Taxonomy;
import com.ralmeto.adoosapp.utils.TaxonomiesManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Each SelectCategoryFragment reports clicks back through onTaxonomySelected, so this class drives
 * all navigation.
 */
public class DynamicTaxonomySelectorFragment extends Fragment implements TaxonomyListener{

    public static final String TAXONOMY_SELECTED = "taxonomySelected";
    public static final String SUB_CATEGORIES_ALL = "subCategoriesAll";
    public static final String ALL_CATEGORIES = "allCategories";
    /**
     * Read as a boolean extra from the host activity's intent, defaulting to false, to decide
     * whether the root taxonomy heads the first list.
     */
    public static final String INCLUDE_ROOT_TAXONOMY = "includeRootTaxonomy";

    private View rootView;
    private FrameLayout frame3, frame2, frame1, mainFrame;
    private Toolbar mainToolbar;
    /**
     * subCategoriesAll is handed to every child list through setShowFather.
     */
    private boolean allCategories, subCategoriesAll;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag, onCreateOptionsMenu would never be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.activity_dynamictaxonomyselector, container, false);

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        SelectCategoryFragment scf = new SelectCategoryFragment();
        ((AppCompatActivity) getActivity()).setSupportActionBar((Toolbar) rootView.findViewById(R.id.toolbar));
        allCategories = false;
        subCategoriesAll = true;
        scf.setTaxonomyList(getBaseTaxonomies(getActivity().getIntent().getBooleanExtra(INCLUDE_ROOT_TAXONOMY, false)));
        scf.setListener(this);
        // The back-stack name and the fragment tag are both "0". getCurrentFragment relies on
        // every entry's name matching its fragment's tag.
        // Lists restored by the fragment manager hold no taxonomies, so any restored stack is
        // dropped before the root list is pushed again. The pop is queued ahead of this commit.
        fragmentManager.popBackStack("0", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ft.addToBackStack("0");
        ft.replace(R.id.taxonomy_frame_1, scf, "0");
        ft.commit();
        // Runs on every push or pop, so the list left on top loses its highlighted item, for
        // example after Back returns to an earlier column.
        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getCurrentFragment() != null) {
                    ((SelectCategoryFragment) getCurrentFragment()).removeSelected();
                } else {
                    Log.d("asdas", "Es null");
                }
            }
        });
        // These frames are only used by onTaxonomySelected to show or hide columns.
        frame3 = (FrameLayout) rootView.findViewById(R.id.taxonomy_frame_3);
        frame2 = (FrameLayout) rootView.findViewById(R.id.taxonomy_frame_2);
        frame1 = (FrameLayout) rootView.findViewById(R.id.taxonomy_frame_1);
        mainFrame = (FrameLayout) rootView.findViewById(R.id.main_frame);
        return rootView;
    }

    /**
     * Returns null on an empty stack. Example: with entries "0" and "1", the top name "1" finds
     * the list tagged "1" in frame 2.
     */
    private Fragment getCurrentFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager.getBackStackEntryCount() == 0) {
            return null;
        } else {
            FragmentManager.BackStackEntry backEntry = fragmentManager
                    .getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
            String tag_id = backEntry.getName();
            return getChildFragmentManager().findFragmentByTag(tag_id);
        }
    }

    @Override
    public void onTaxonomySelected(Taxonomy taxonomy) {
        // The root taxonomy is returned as a selection even if it has children, rather than being
        // expanded.
        if (taxonomy.hasChildren() && !taxonomy.equals(TaxonomiesManager.INSTANCE.getRootTaxonomy())) {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The same enter and exit animations serve both the forward change and its reversal on
            // pop.
            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.enter, R.anim.exit);
            SelectCategoryFragment categoryFragment = new SelectCategoryFragment();
            categoryFragment.setShowFather(subCategoriesAll);
            categoryFragment.setListener(this);
            categoryFragment.setTaxonomyList(taxonomy.getChildren());
            // The level of the tapped taxonomy picks the target frame.
            switch (taxonomy.getLevel()) {
                case 1:
                    // Inclusive pop removes the entry named "1" and everything above it. Example:
                    // stack 0,1,2 and a new level-1 pick gives stack 0, hides frame 3, then pushes
                    // the new "1".
                    fragmentManager.popBackStack(String.valueOf(taxonomy.getLevel()), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    frame2.setVisibility(View.VISIBLE);

                    frame3.setVisibility(View.GONE);

                    fragmentTransaction.replace(R.id.taxonomy_frame_2, categoryFragment, String.valueOf(taxonomy.getLevel()));

                    break;
                case 2:
                    // Popping "2" inclusive replaces only the third column and leaves the first
                    // two in place.
                    fragmentManager.popBackStack(String.valueOf(taxonomy.getLevel()), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    frame3.setVisibility(View.VISIBLE);
                    fragmentTransaction.replace(R.id.taxonomy_frame_3, categoryFragment, String.valueOf(taxonomy.getLevel()));
                    break;
                // Other levels go into the main frame without popping, so each such pick adds one
                // more stack entry.
                default:
                    fragmentTransaction.replace(R.id.main_frame, categoryFragment, String.valueOf(taxonomy.getLevel()));
                    break;
            }
            // The entry name matches the tag passed to replace, which getCurrentFragment depends
            // on.
            fragmentTransaction.addToBackStack(String.valueOf(taxonomy.getLevel()));
            fragmentTransaction.commit();

        } else {
            Intent intent = new Intent();
            intent.putExtra(TAXONOMY_SELECTED, taxonomy);
            // The chosen taxonomy travels under TAXONOMY_SELECTED.
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
            // Called after finish so the closing slide animation replaces the default transition.
            getActivity().overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);

        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The up arrow is enabled and the title comes from a string resource. This relies on
        // setSupportActionBar having run in onCreateView.
        inflater.inflate(R.menu.simple_menu, menu);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.M3PIFS));
    }

    /**
     * Builds a new list so adding the root does not alter the manager's list. Example: with
     * includeRootTaxonomy true and 5 taxonomies, the result holds 6 items, with the root at index
     * 0.
     */
    private List<Taxonomy> getBaseTaxonomies(boolean includeRootTaxonomy) {
        List<Taxonomy> list = new ArrayList<>();
        if (includeRootTaxonomy) {
            list.add(TaxonomiesManager.INSTANCE.getRootTaxonomy());
        }
        List<Taxonomy> taxonomies = TaxonomiesManager.INSTANCE.getTaxonomies();
        list.addAll(taxonomies);
        return list;
    }

}
