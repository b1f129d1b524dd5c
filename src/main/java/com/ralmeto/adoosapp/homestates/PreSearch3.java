/*
 * Shows the pre-search panel as a non-root home-screen state. On load it hides the recent-searches
 * list, fills a multilevel taxonomy list, and shows only the search and back actions in the
 * toolbar. The list starts with the children of the taxonomy named in the current search params,
 * under that taxonomy's name. Those are followed by a string-resource header and the full taxonomy
 * list. Picking an item starts a new search keyed by that taxonomy's id.
 */
package com.ralmeto.adoosapp.homestates;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.AbstractHomeActivity;
import com.ralmeto.adoosapp.adapters.TaxonomiesMultilevelListAdapter;
import com.ralmeto.adoosapp.interfaces.OnTaxonomySelectedListener;
import com.ralmeto.adoosapp.models.Taxonomy;
import com.ralmeto.adoosapp.utils.TaxonomiesManager;
import com.zendesk.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.openrnd.multilevellistview.MultiLevelListView;

public class PreSearch3 extends HomeState {
    public PreSearch3(AbstractHomeActivity main, HomeState prevState, boolean loadNewView) {
        super(main, prevState, loadNewView);
    }

    @Override
    public boolean isRootState() {
        return false;
    }

    @Override
    public void loadView(AbstractHomeActivity main) {
        // The taxonomy list is filled before the presearch layout is made visible.
        updateRecentSearchesView(main);

        main.resetViewsTranslation();

        main.getPresearchLayout().setVisibility(View.VISIBLE);

        deployToolbarConfiguration(main);

        ((Fragment) main).getActivity().invalidateOptionsMenu();
    }

    @Override
    public void deployToolbarConfiguration(AbstractHomeActivity main) {
        // Each of the nine toolbar views is set explicitly, so whatever a previous state showed is
        // overwritten.
        main.getToolbar().findViewById(R.id.app_logo).setVisibility(View.GONE);
        main.getToolbar().findViewById(R.id.action_chat).setVisibility(View.GONE);
        main.getToolbar().findViewById(R.id.action_search).setVisibility(View.VISIBLE);
        main.getToolbar().findViewById(R.id.action_filters).setVisibility(View.GONE);
        main.getToolbar().findViewById(R.id.toolbar_title).setVisibility(View.GONE);
        main.getToolbar().findViewById(R.id.toolbar_subtitle).setVisibility(View.GONE);
        main.getToolbar().findViewById(R.id.toolbar_center_title).setVisibility(View.GONE);
        main.getToolbar().findViewById(R.id.action_following).setVisibility(View.GONE);
        main.getToolbar().findViewById(R.id.action_back).setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreateOptionsMenu(final AbstractHomeActivity main) {
        // Reapplies the same toolbar layout when the menu is rebuilt, so it matches what loadView
        // set.
        deployToolbarConfiguration(main);
    }

    private void updateRecentSearchesView(final AbstractHomeActivity main) {

        //load default taxonomies

        (main.getPresearchLayout().findViewById(R.id.main_recent_searches_listview)).setVisibility(View.GONE);
        MultiLevelListView mainListView = (MultiLevelListView) main.getPresearchLayout().findViewById(R.id.main_taxonomies_multilevel_listview);
        mainListView.setVisibility(View.VISIBLE);

        // Both inserts go at index 0, so the sub-taxonomy block lands ahead of the header. With
        // taxonomyID "5" and children A and B, the order is name of 5, A, B, header, then every
        // taxonomy. With no sub-taxonomies, the header comes first.
        final List<Taxonomy> taxonomies = TaxonomiesManager.INSTANCE.getTaxonomies();
        taxonomies.add(0, new Taxonomy(main.getContext().getString(R.string.MH5Q6O)));
        taxonomies.addAll(0, getSubTaxonomies(main));

        FragmentActivity activity = ((Fragment) main).getActivity();
        TaxonomiesMultilevelListAdapter adapter = new TaxonomiesMultilevelListAdapter(activity, 20);
        mainListView.setAdapter(adapter);

        adapter.setOnTaxonomySelectedListener(new OnTaxonomySelectedListener() {
            @Override
            public void run(Integer id) {

                // The new map holds only taxonomyID, so no other current search param is passed
                // on.
                HashMap<String, String> searchParams = new HashMap<>();
                searchParams.put("taxonomyID", String.valueOf(id));

                main.startSearch(searchParams, true, false);
            }
        });

        // The listener is attached before the data is set.
        adapter.setDataItems(taxonomies);
    }

    private List<Taxonomy> getSubTaxonomies(AbstractHomeActivity main) {

        // Missing params, an empty id, an unknown id or a childless taxonomy all give an empty
        // list.
        Map<String, String> searchParams = main.getSearchParams();
        List<Taxonomy> subTaxonomies = new ArrayList<>();

        if (searchParams != null) {
            String taxonomyIDString = searchParams.get("taxonomyID");
            if (!StringUtils.isEmpty(taxonomyIDString)) {
                // A non-numeric id makes Integer.valueOf throw NumberFormatException.
                int taxonomyID = Integer.valueOf(taxonomyIDString);
                Taxonomy taxonomy = TaxonomiesManager.INSTANCE.findTaxonomy(taxonomyID);
                if (taxonomy != null && taxonomy.hasChildren()) {
                    subTaxonomies = taxonomy.getChildren();
                    String taxonomyTitle = main.getContext().getString(taxonomy.getName());
                    // The taxonomy's own name is inserted as the first entry of the list that
                    // getChildren returned.
                    subTaxonomies.add(0, new Taxonomy(taxonomyTitle));
                }
            }
        }

        return subTaxonomies;
    }

}
