/*
 * Root home state for the full item listing. Loading installs a fresh AlgoliaItemsFragment as the
 * host's items fragment, with a header enabled and a Parallaxer built over the toolbar, the
 * location bar and an optional bottom layout. It then invalidates the options menu so the menu
 * callbacks run again and redeploy the toolbar with logo, chat, search and filters visible. Back
 * is absorbed here: goBack only restores the toolbar and returns false.
 */
package com.ralmeto.adoosapp.homestates;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.AbstractHomeActivity;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.events.NumberOfResultsChangeEvent;
import com.ralmeto.adoosapp.fragments.AlgoliaItemsFragment;
import com.ralmeto.adoosapp.fragments.HomeFragment;
import com.ralmeto.adoosapp.helpers.Parallaxer;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FullListing extends HomeState {

	public FullListing(AbstractHomeActivity homeActivity, HomeState previousState, boolean loadNewView)
	{
		super(homeActivity,previousState,loadNewView);
		Fragment main = (Fragment) homeActivity;
		// Runs after the super constructor, that is, after loadView or the previous state's
		// goBack. The lookup uses the same simple-name tag as loadView, and if no matching
		// fragment is found, no event is posted.
		Fragment fragment = main.getChildFragmentManager().findFragmentByTag(AlgoliaItemsFragment.class.getSimpleName());
		if(fragment instanceof AlgoliaItemsFragment){
			EventBus.getDefault().post(new NumberOfResultsChangeEvent(((AlgoliaItemsFragment) fragment).getNumberOfResults()));
		}
	}
	
	@Override
	public void loadView(AbstractHomeActivity homeActivity)
	{
		AlgoliaItemsFragment algoliaItemsFragment = new AlgoliaItemsFragment();
		// Registering the fragment on the host lets trackState and onCreateOptionsMenu reach it
		// later through getItemsFragment.
		homeActivity.setItemsFragment(algoliaItemsFragment);

		Bundle args = new Bundle();
		args.putBoolean("header_enabled", true);
		algoliaItemsFragment.setArguments(args);
		algoliaItemsFragment.hideDistanceBubble();

		((HomeFragment)homeActivity).getChildFragmentManager().beginTransaction().replace(R.id.main_frame_container, algoliaItemsFragment,algoliaItemsFragment.getClass().getSimpleName()).commit();
		algoliaItemsFragment.setParallaxer(getParallaxer(homeActivity));

		((Fragment)homeActivity).getActivity().invalidateOptionsMenu();
	}

	private Parallaxer getParallaxer(AbstractHomeActivity homeActivity){
		// When bottom_layout is absent, the bottom list is null rather than a one-element list
		// holding null; the top views are listed as findViewById returns them.
		View bottomLayout = ((Fragment)homeActivity).getActivity().findViewById(R.id.bottom_layout);
		List<View> bottomViews = bottomLayout!=null ? Arrays.asList(bottomLayout) : null;
		List<View> topViews = Arrays.asList(((Fragment)homeActivity).getActivity().findViewById(R.id.toolbar_container),
				((Fragment)homeActivity).getActivity().findViewById(R.id.location_bar_layout));
		return new Parallaxer(((Fragment)homeActivity).getActivity(), topViews, 1, bottomViews, 1);
	}

	@Override
	public void trackState(AbstractHomeActivity homeActivity)
	{
		// Tracking info por ahora sólo al estar en Listado Completo
		if (homeActivity.getItemsFragment() != null)
		{
			TrackersManager.INSTANCE.trackEvent("listHome", null);
		}
	}

	// Configurar los items de la Toolbar de acuerdo al estado
	@Override
	public void deployToolbarConfiguration(AbstractHomeActivity homeActivity)
	{

			homeActivity.getToolbar().findViewById(R.id.app_logo).setVisibility(View.VISIBLE);
			homeActivity.getToolbar().findViewById(R.id.action_chat).setVisibility(View.VISIBLE);
			homeActivity.getToolbar().findViewById(R.id.action_search).setVisibility(View.VISIBLE);
			homeActivity.getToolbar().findViewById(R.id.action_filters).setVisibility(View.VISIBLE);
			homeActivity.getToolbar().findViewById(R.id.toolbar_title).setVisibility(View.GONE);
			homeActivity.getToolbar().findViewById(R.id.toolbar_subtitle).setVisibility(View.GONE);
			homeActivity.getToolbar().findViewById(R.id.toolbar_center_title).setVisibility(View.GONE);
			homeActivity.getToolbar().findViewById(R.id.action_following).setVisibility(View.GONE);
			homeActivity.getToolbar().findViewById(R.id.action_back).setVisibility(View.GONE);
	}
	
	@Override
	public void onCreateOptionsMenu(AbstractHomeActivity homeActivity){
		// The superclass call enables the home display first. getItemsFragment must be non-null
		// here, or setParallaxer throws NullPointerException.
		super.onCreateOptionsMenu(homeActivity);
		deployToolbarConfiguration(homeActivity);
		homeActivity.getItemsFragment().setParallaxer(getParallaxer(homeActivity));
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
		// Returning false without calling the base goBack leaves the back stack, the title and the
		// search query as they are.
		deployToolbarConfiguration(homeActivity);
		return false;
	}
}
