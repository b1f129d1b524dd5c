/*
 * Non-root home state that opens the pre-search panel on the category tree. Loading hides the
 * recent-searches list, fills the multilevel taxonomy list, resets view translations, shows the
 * panel and redeploys a toolbar with only search and back visible. Choosing a taxonomy starts a
 * search for it. Back is inherited, so it pops the child back stack, and backToFullListing hides
 * the panel again.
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

import java.util.HashMap;
import java.util.List;

import pl.openrnd.multilevellistview.MultiLevelListView;

public class PreSearch1 extends HomeState {

	public PreSearch1(AbstractHomeActivity homeActivity, HomeState previousState, boolean loadNewView)
	{
		super(homeActivity,previousState,loadNewView);
	}

	@Override
	public void loadView(final AbstractHomeActivity homeActivity)
	{
		updateRecentSearchesView(homeActivity);
		homeActivity.resetViewsTranslation();
		homeActivity.getPresearchLayout().setVisibility(View.VISIBLE);
		deployToolbarConfiguration(homeActivity);
		((Fragment)homeActivity).getActivity().invalidateOptionsMenu();
	}

	// Configura los botones de la Toolbar
	@Override
	public void deployToolbarConfiguration(AbstractHomeActivity homeActivity)
	{
		homeActivity.getToolbar().findViewById(R.id.app_logo).setVisibility(View.GONE);
		homeActivity.getToolbar().findViewById(R.id.action_chat).setVisibility(View.GONE);
		homeActivity.getToolbar().findViewById(R.id.action_search).setVisibility(View.VISIBLE);
		homeActivity.getToolbar().findViewById(R.id.action_filters).setVisibility(View.GONE);
		homeActivity.getToolbar().findViewById(R.id.toolbar_title).setVisibility(View.GONE);
		homeActivity.getToolbar().findViewById(R.id.toolbar_subtitle).setVisibility(View.GONE);
		homeActivity.getToolbar().findViewById(R.id.toolbar_center_title).setVisibility(View.GONE);
		homeActivity.getToolbar().findViewById(R.id.action_following).setVisibility(View.GONE);
		homeActivity.getToolbar().findViewById(R.id.action_back).setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onCreateOptionsMenu(AbstractHomeActivity homeActivity){
		deployToolbarConfiguration(homeActivity);
	}
	
	/**
	 * Returning false makes the inherited goBack always pop the child back stack before resetting
	 * the search views.
	 */
	@Override
	public boolean isRootState() {
		return false;
	}
	
	private void updateRecentSearchesView(final AbstractHomeActivity main) {
		View lastSearches = main.getPresearchLayout().findViewById(R.id.main_recent_searches_listview);
		// Only the taxonomy tree is shown in this state; the recent-searches list stays hidden.
		lastSearches.setVisibility(View.GONE);

		MultiLevelListView taxonomies = (MultiLevelListView)main.getPresearchLayout().findViewById(R.id.main_taxonomies_multilevel_listview);
			taxonomies.setVisibility(View.VISIBLE);
			List<Taxonomy> taxonomiesList = TaxonomiesManager.INSTANCE.getTaxonomies(); // obtengo taxonomías
			// The header entry is inserted at index 0 of the list object that getTaxonomies
			// returns, ahead of every taxonomy.
			taxonomiesList.add(0, new Taxonomy(main.getContext().getString(R.string.MH5Q6O)));
		FragmentActivity activity = ((Fragment) main).getActivity();
		TaxonomiesMultilevelListAdapter ml = new TaxonomiesMultilevelListAdapter(activity , 20);
			taxonomies.setAdapter(ml);
			// The listener is attached before setDataItems. A selection builds a one-entry map, so
			// id 12 gives {taxonomyID=12}, and passes it to startSearch with the flags true and
			// false.
			ml.setOnTaxonomySelectedListener(new OnTaxonomySelectedListener() {
				@Override
				public void run(Integer integer) {
					HashMap<String, String> searchParams = new HashMap<String, String>();
					searchParams.put("taxonomyID", String.valueOf(integer));
					main.startSearch(searchParams,true, false);
				}
			});
			ml.setDataItems(taxonomiesList);

	}

}
