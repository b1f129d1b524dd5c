/*
 * Shows the taxonomy tree in a multilevel list and hands the chosen taxonomy back to the host
 * activity as its result. onCreateView inflates the layout, installs its toolbar as the support
 * action bar, attaches an adapter fed by TaxonomiesManager and, on selection, returns the
 * looked-up taxonomy under TAXONOMY_SELECTED with RESULT_OK before finishing the activity.
 * onCreateOptionsMenu then adds up navigation and a title to that same action bar.
 */
package com.ralmeto.adoosapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.TaxonomiesMultilevelListAdapter;
import com.ralmeto.adoosapp.interfaces.OnTaxonomySelectedListener;
import com.ralmeto.adoosapp.utils.TaxonomiesManager;

import pl.openrnd.multilevellistview.MultiLevelListView;

@SuppressWarnings("FieldCanBeLocal")
public class MultilistTaxonomySelectorFragment extends Fragment {
    /**
     * Intent extra key for the selected taxonomy object, so the calling activity reads its result
     * with this key.
     */
    public static final String TAXONOMY_SELECTED = "taxonomySelected";

    private View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, the fragment's onCreateOptionsMenu is not called and the action bar gets
        // no up button or title.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_multilist_taxonomy_selector_fragment, container, false);

        //android.support.v7 toolbar
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        MultiLevelListView taxonomiesListView = (MultiLevelListView) rootView.findViewById(R.id.taxonomies_multilevel_listview);
        // The cast requires the list's parent to be a LinearLayout, or it throws
        // ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) taxonomiesListView.getLayoutParams();
        layoutParams.bottomMargin = 0;

        TaxonomiesMultilevelListAdapter adapter = new TaxonomiesMultilevelListAdapter(getActivity(), 20);
        taxonomiesListView.setAdapter(adapter);
        adapter.setOnTaxonomySelectedListener(new OnTaxonomySelectedListener() {
            @Override
            public void run(Integer taxonomyID) {
                Intent intent = new Intent();
                // The listener gets only a numeric id, so findTaxonomy turns it into the taxonomy
                // object returned to the caller.
                intent.putExtra(MultilistTaxonomySelectorFragment.TAXONOMY_SELECTED, TaxonomiesManager.INSTANCE.findTaxonomy(taxonomyID));
                //Return result
                getActivity().setResult(Activity.RESULT_OK, intent);
                // setResult must come before finish so the result reaches the caller; the
                // transition set next then replaces the default exit animation.
                getActivity().finish();
                //Transition out of screen
                getActivity().overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            }
        });
        adapter.setDataItems(TaxonomiesManager.INSTANCE.getTaxonomies());

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Dereferences the support action bar, which is only set once onCreateView has installed
        // the toolbar.
        super.onCreateOptionsMenu(menu, inflater);

        //Para mostrar los botones de navigation up en la action bar
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.M3PIFS));
    }
}
