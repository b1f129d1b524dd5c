/*
 * Home state that shows the category browser. Loading puts a CategoriesShowerFragment into the
 * host's main frame container, and the toolbar keeps only the centered title and the following
 * action visible. As a root state it handles back itself by returning false, so the base class
 * never pops the child back stack or resets the search views.
 */
package com.ralmeto.adoosapp.homestates;

import android.view.Menu;
import android.view.View;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.AbstractHomeActivity;
import com.ralmeto.adoosapp.fragments.CategoriesShowerFragment;
import com.ralmeto.adoosapp.fragments.MainCategoriesFragment;

public class CategoriesListing extends HomeState {

	/**
	 * Assigned by loadView while the HomeState constructor runs. The field has no initializer, so
	 * that assignment survives the rest of the subclass constructor.
	 */
	private CategoriesShowerFragment catFragment;

	public CategoriesListing(AbstractHomeActivity homeActivity, HomeState previousState, boolean loadNewView)
	{
		super(homeActivity,previousState,loadNewView);
	}
	
	@Override
	public void loadView(AbstractHomeActivity homeActivity)
	{
        // The host must also be a MainCategoriesFragment, or this cast throws ClassCastException.
        // The fragment is tagged with its simple class name, and reloadIfChanged runs right after
        // commit, which only schedules the replace.
        MainCategoriesFragment main = (MainCategoriesFragment) homeActivity;
		catFragment = new CategoriesShowerFragment();
        main.getChildFragmentManager().beginTransaction().replace(R.id.main_frame_container, catFragment,catFragment.getClass().getSimpleName()).commit();
		main.reloadIfChanged();
	}

	
	// Configurar los items de la Toolbar de acuerdo al estado
	@Override
	public void deployToolbarConfiguration(AbstractHomeActivity homeActivity)
	{
		// A null toolbar or a missing view is caught here, but every setting after the failing
		// line is then skipped.
		try {
			homeActivity.getToolbar().findViewById(R.id.app_logo).setVisibility(View.GONE);
			homeActivity.getToolbar().findViewById(R.id.action_chat).setVisibility(View.GONE);
			homeActivity.getToolbar().findViewById(R.id.action_search).setVisibility(View.GONE);
			homeActivity.getToolbar().findViewById(R.id.action_filters).setVisibility(View.GONE);
			homeActivity.getToolbar().findViewById(R.id.toolbar_title).setVisibility(View.GONE);
			homeActivity.getToolbar().findViewById(R.id.toolbar_subtitle).setVisibility(View.GONE);
			homeActivity.getToolbar().findViewById(R.id.toolbar_center_title).setVisibility(View.VISIBLE);
			homeActivity.getToolbar().findViewById(R.id.action_following).setVisibility(View.VISIBLE);
			homeActivity.getToolbar().findViewById(R.id.action_back).setVisibility(View.GONE);
		}
		catch (NullPointerException npe){
			npe.printStackTrace();
		}
	}
	
	@Override
	public void onPrepareOptionsMenu(AbstractHomeActivity homeActivity,Menu menu)
	{
		deployToolbarConfiguration(homeActivity);
	}

	@Override
	public boolean isRootState() {
		return true;
	}

	@Override
	public boolean goBack(AbstractHomeActivity homeActivity) {
		return false;
	}
}
