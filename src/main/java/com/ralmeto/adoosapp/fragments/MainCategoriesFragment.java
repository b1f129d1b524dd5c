/*
 * Runs the home categories screen: a toolbar with a styled SearchView, erase and microphone
 * buttons, speech input, and a filters icon whose tint shows whether saved filter preferences
 * differ from their defaults. Screen behaviour is handed to a HomeState object, which is replaced
 * on each transition, and every new state receives this fragment and the state it replaces. Typed
 * or spoken text reaches onQueryTextSubmit, which calls startSearch; startSearch merges or
 * replaces searchParams and switches to SearchListingWithoutFilters. onCreateView must set the
 * first state before the menu, resume and activity-created hooks call into homeState.
 */
package com.ralmeto.adoosapp.fragments;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.AbstractHomeActivity;
import com.ralmeto.adoosapp.activities.MainActivity;
import com.ralmeto.adoosapp.events.ScrollToTopEvent;
import com.ralmeto.adoosapp.homestates.CategoriesListing;
import com.ralmeto.adoosapp.homestates.Disconnected;
import com.ralmeto.adoosapp.homestates.HomeState;
import com.ralmeto.adoosapp.homestates.PreSearch2;
import com.ralmeto.adoosapp.homestates.PreSearch3;
import com.ralmeto.adoosapp.homestates.SearchListingWithoutFilters;
import com.ralmeto.adoosapp.listeners.SearchViewSpeechRecognitionListener;
import com.ralmeto.adoosapp.utils.InternetConnectionManager;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.ralmeto.adoosapp.utils.SearchViewFormatter;
import com.zendesk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;

public class MainCategoriesFragment extends BaseFragment implements AbstractHomeActivity {

	/**
	 * Request code that onRequestPermissionsResult matches to restart speech recognition after the
	 * audio permission is granted.
	 */
	private static final int PERMISSION_TO_RECORD_AUDIO = 789;

	/**
	 * Parameters of the current search; startSearch either merges into this map or swaps in the
	 * caller's map, and getLastQuery reads its "query" key to refill the search box.
	 */
	private Map<String,String> searchParams = new HashMap<>();

	private View rootView;

	private Menu menu;

	private Toolbar toolbar;

	private SearchView searchView;

	/**
	 * Last non-empty text typed into the search box, kept in the saved instance state;
	 * onActivityCreated makes sure it is never null.
	 */
	private String query = "";

	/**
	 * Only pushed in this class, by storeSearchParams; other code reads it through
	 * getSearchHistory.
	 */
	private Stack<HashMap<String,String>> searchHistory = new Stack<>();



	private AlgoliaItemsFragment itemsFragment;

	/**
	 * Replaced on each transition and never edited in place; the old value is passed to the new
	 * state's constructor.
	 */
	private HomeState homeState;

	/**
	 * Set by search-icon clicks and cleared by close, submit and startSearch; the text field's
	 * touch handler uses it to choose between PreSearch3 and PreSearch2.
	 */
	private boolean isSearchViewExpanded = false;

	private View presearchLayout;
	private ImageView titleLogo;
	private TextView titleView;
	/**
	 * True between the speech listener's onStart and onEnd; while true, text changes neither show
	 * the erase button nor update query.
	 */
	private boolean isListening = false;
	private SpeechRecognizer speechRecognizer;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		// Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu would never be
		// called.
		setHasOptionsMenu(true);

		rootView = inflater.inflate(R.layout.fragment_home_categories, container, false);

		this.toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

		//setting text to center
		TextView titleText = (TextView) toolbar.findViewById(R.id.toolbar_center_title);
		titleText.setText(R.string.ML1N5W);
		// setTitle shows this logo again whenever it is given an empty title.
		toolbar.findViewById(R.id.app_logo).setVisibility(View.GONE);

		toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

		titleView = (TextView) rootView.findViewById(R.id.toolbar_title);
		titleLogo = (ImageView) rootView.findViewById(R.id.app_logo);

		titleLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Subscribers on the default EventBus react to the event; this fragment only posts
				// it.
				EventBus.getDefault().post(new ScrollToTopEvent());
			}
		});

		this.presearchLayout = rootView.findViewById(R.id.main_presearch_layout);

		// On first creation homeState is still null, so the first CategoriesListing gets a null
		// previous state.
		homeState = new CategoriesListing(this, homeState, true);

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clears any menu items; the actions this fragment uses are views inside the toolbar,
		// found by id.
		menu.clear();

		this.menu = menu;
		toolbar.findViewById(R.id.action_chat).setVisibility(View.GONE);
		toolbar.findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
		searchView = (SearchView) toolbar.findViewById(R.id.action_search);
		// Links the search view to the activity's searchable configuration.
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

		// SearchView customization
		new SearchViewFormatter()
				.setSearchIconResource(R.drawable.ic_action_search, true, true)
				.setSearchHintText(getString(R.string.MCGSAD))
				.setSearchTextColorResource(R.color.translucent_black0)
				.setSearchHintColorResource(R.color.light_gray)
				.setSearchIconColor(R.color.darker_gray)
				.setSearchCloseIconResource(android.R.color.transparent)
				.setSearchCloseIconEnabled(false)
				.setSearchPlateBackGroundResource(R.drawable.background_round)
				.format(searchView);

		final View searchViewErase;
		final View searchViewMicrophone;

		// Gets the erase/microphone container, inflating it only the first time; the two buttons
		// are captured so the listeners below can swap their visibility.
		View searchViewTopButtons = createButtonContainer();

		searchViewErase = searchViewTopButtons.findViewById(R.id.toolbar_erase_button);
		searchViewMicrophone = searchViewTopButtons.findViewById(R.id.toolbar_microphone_button);

		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				Log.d("searchview", "onClose");

				homeState = new CategoriesListing(MainCategoriesFragment.this, homeState, false);
				isSearchViewExpanded = false;
				// Returning false leaves the SearchView to collapse itself as usual.
				return false;
			}
		});

		searchView.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchView view = (SearchView) v;
				Log.d("searchview", "onSearchClick");
				Log.d("onSearchClickListener", "Setting Presearch3");

				homeState = new PreSearch3(MainCategoriesFragment.this, homeState, true);

				view.onActionViewExpanded();

				// Clearing focus and making the view unfocusable keeps the keyboard hidden after
				// expanding; the erase button makes it focusable again.
				view.clearFocus();
				view.setFocusable(false);

				isSearchViewExpanded = true;
			}
		});

		final TextView searchViewTextView = (TextView)searchView.findViewById(R.id.search_src_text);
		searchViewTextView.setGravity(Gravity.CENTER_VERTICAL|Gravity.START);
		searchViewTextView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Only ACTION_DOWN is handled. Collapsed view goes to PreSearch3, expanded but
				// unfocused text goes to PreSearch2, and a focused field keeps its state. Either
				// way the erase button shows only when there is text, otherwise the microphone.
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					if (!isSearchViewExpanded) {
						homeState = new PreSearch3(MainCategoriesFragment.this, homeState, true);
						Log.d("searchview", "onTouch - isNOTexpanded");
					} else if (isSearchViewExpanded && !searchViewTextView.hasFocus()) {
						homeState = new PreSearch2(MainCategoriesFragment.this, homeState, true);
						Log.d("searchview", "onTouch - isExpanded");
					}

					if (StringUtils.isEmpty(searchView.getQuery().toString())) {
						searchViewErase.setVisibility(View.GONE);
						searchViewMicrophone.setVisibility(View.VISIBLE);
					} else {
						searchViewErase.setVisibility(View.VISIBLE);
						searchViewMicrophone.setVisibility(View.GONE);
					}

				}

				// Returning false lets the text field still handle the touch as usual.
				return false;
			}
		});

		final SearchView sView = searchView;
		sView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				Log.d("searchview", "onQuerySubmit");
				// A submitted query becomes a fresh parameter map with merge false, so it replaces
				// earlier params unless the state is PreSearch3.
				final HashMap<String, String> params = new HashMap<>();
				params.put("query", query);
				startSearch(params, true, false);

				sView.clearFocus();
				isSearchViewExpanded = false;
				searchView.onActionViewCollapsed();

				// Returning true tells the SearchView the submit was handled, so it does not start
				// its default search action.
				return true;
			}

			@Override
			public boolean onQueryTextChange(String query) {

				// Example: typing "sofa" while not listening shows erase, hides the microphone and
				// sets query to "sofa". Empty text, or any text while listening, shows the
				// microphone; query then keeps its old value.
				if (!StringUtils.isEmpty(query) && !isListening) {
					searchViewErase.setVisibility(View.VISIBLE);
					searchViewMicrophone.setVisibility(View.GONE);
					MainCategoriesFragment.this.query = query;
				} else {
					searchViewErase.setVisibility(View.GONE);
					searchViewMicrophone.setVisibility(View.VISIBLE);
				}

				return false;
			}
		});


		// May be null when searchParams has no "query" key.
		String lastQuery = getLastQuery();
		searchView.setQuery(lastQuery, false);

		View followingButton = toolbar.findViewById(R.id.action_following);
		followingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).startSocialSearchActivity();
			}
		});

		// Called last so the state sees the search view and buttons already wired.
		homeState.onCreateOptionsMenu(this);

	}

	private View createButtonContainer () {
		// The button container is inflated into the search plate, so the mic and message views are
		// later found through searchView.
		ViewGroup searchPlate = (ViewGroup) searchView.findViewById(R.id.search_plate);

		View searchViewTopButtons = searchPlate.findViewById(R.id.toolbar_searchview_buttons);
		// onCreateOptionsMenu can run many times on the same SearchView; reusing an existing
		// container stops duplicate buttons from being added.
		if (searchViewTopButtons == null) {
			View buttonContainer = ViewGroup.inflate(getContext(), R.layout.toolbar_searchview_buttons_container, searchPlate);
			searchViewTopButtons = buttonContainer.findViewById(R.id.toolbar_searchview_buttons);
		}

		final View searchViewErase = searchViewTopButtons.findViewById(R.id.toolbar_erase_button);

		searchViewErase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchView.setFocusable(true);
				searchView.requestFocusFromTouch();
				// Clearing the text fires onQueryTextChange with an empty string, which swaps the
				// erase button back to the microphone.
				searchView.setQuery("",false);
			}
		});

		final View searchViewMicrophone = searchViewTopButtons.findViewById(R.id.toolbar_microphone_button);

		searchViewMicrophone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Below Android M, permissions are granted at install time; from M on,
				// RECORD_AUDIO is checked at runtime and requested if missing, and the answer
				// arrives in onRequestPermissionsResult.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					startSpeechRecognizer();
				} else {
					if (ContextCompat.checkSelfPermission(getContext(),
							android.Manifest.permission.RECORD_AUDIO)
							== PackageManager.PERMISSION_GRANTED) {
						startSpeechRecognizer();
					} else {
						requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
								PERMISSION_TO_RECORD_AUDIO);
					}
				}
			}
		});

		return searchViewTopButtons;
	}

	private void startSpeechRecognizer() {
		ImageView searchViewMicrophone = (ImageView) searchView.findViewById(R.id.toolbar_microphone_button);
		TextView searchViewMicMessage = (TextView) searchView.findViewById(R.id.toolbar_microphone_message);

		// Only one recognizer is held at a time; the previous one is destroyed before a new one is
		// made.
		if (speechRecognizer != null) {
			speechRecognizer.destroy();
		}
		speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getContext());
		// The listener subclass keeps isListening in sync, so onQueryTextChange ignores partial
		// results while speech is in progress.
		RecognitionListener listener = new SearchViewSpeechRecognitionListener(getActivity(), searchViewMicrophone, searchViewMicMessage, searchView) {
			@Override
			protected void onStart() {
				MainCategoriesFragment.this.setListening(true);
			}

			@Override
			protected void onEnd() {
				MainCategoriesFragment.this.setListening(false);
			}
		};
		speechRecognizer.setRecognitionListener(listener);
		Intent speechRecIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		speechRecIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		speechRecIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getContext()
				.getPackageName());
		// Partial results let recognized words appear while the user is still speaking.
		speechRecIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);

		String locale = getCurrentLocaleString();

		Log.d(getClass().getSimpleName(), "Recognizer language: " + locale);
		speechRecIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, locale);
		speechRecognizer.startListening(speechRecIntent);
	}

	/**
	 * Returns Locale.toString of the primary configuration locale, such as "en_US"; API 24+ reads
	 * the first entry of the locale list, older versions the single locale field.
	 */
	public String getCurrentLocaleString() {
		String locale;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			locale = getResources().getConfiguration().getLocales().get(0).toString();
		} else {
			locale = getResources().getConfiguration().locale.toString();
		}
		return locale;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		homeState.onPrepareOptionsMenu(this, menu);
	}

	@Override
	public void onResume() {
		super.onResume();

		homeState.onResume(this);

		// Each default equals the value colorizeFiltersIndicator treats as reset, so missing
		// preferences give the neutral tint.
		colorizeFiltersIndicator(
				PreferencesManager.INSTANCE.read().getInt("rangeID", 2),
				PreferencesManager.INSTANCE.read().getInt("taxonomySearchId", 1),
				PreferencesManager.INSTANCE.read().getInt("sortCriterion",R.id.sort_radio_newest),
				PreferencesManager.INSTANCE.read().getInt("catListLayout",AlgoliaItemsFragment.LAYOUT_TYPE_STAGGERED));

		((MainActivity)getActivity()).showBottomLayout();
	}

	/**
	 * Tints the filters icon black only when all four values are at defaults: newest sort, range
	 * null or 2, taxonomy null, 1 or -1, staggered layout. Example: rangeID 3 fails the range
	 * test, so the icon turns pink.
	 */
	private void colorizeFiltersIndicator(@Nullable Integer rangeId, @Nullable Integer taxonomyId, int sortCriterion, int catListLayout) {
		boolean filtersReset = true;
		if (sortCriterion != R.id.sort_radio_newest || !(rangeId == null || rangeId.equals(2))
        || !(taxonomyId == null || taxonomyId.equals(1) || taxonomyId.equals(-1))
        || catListLayout != AlgoliaItemsFragment.LAYOUT_TYPE_STAGGERED)
			filtersReset = false;

		ImageView filtersIndicatorIcon;
		if (filtersReset) {
			filtersIndicatorIcon = (ImageView) rootView.findViewById(R.id.action_filters);
			filtersIndicatorIcon.getDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.translucent_black0), PorterDuff.Mode.SRC_ATOP);
		} else {
			filtersIndicatorIcon = (ImageView) rootView.findViewById(R.id.action_filters);
			filtersIndicatorIcon.getDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.pink_fluo), PorterDuff.Mode.SRC_ATOP);

		}
	}

	/**
	 * If goBack returns false, the activity finishes only in a root state and otherwise nothing
	 * happens. If it returns true, categories reload and the state returns to CategoriesListing,
	 * with the flag false when the categories child fragment exists and true when it does not.
	 */
	public void onBackPressed() {
		if(!homeState.goBack(this)){
			if(homeState.isRootState()){
				getActivity().finish();
			}
		}else{
			reloadIfChanged();
			Fragment categoriesFragment = getChildFragmentManager().findFragmentByTag(CategoriesShowerFragment.class.getSimpleName());
			if(categoriesFragment!=null)
				homeState = new CategoriesListing(this, homeState, false);
			else
				homeState = new CategoriesListing(this, homeState, true);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only query and the expanded flag are saved; searchParams and searchHistory start over
		// after re-creation.
		outState.putString("query", query);
		outState.putBoolean("isSearchExpanded", isSearchViewExpanded);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if(savedInstanceState!=null) {
			// getString gives null if the key is absent; the check below turns that into "".
			query = savedInstanceState.getString("query");
			isSearchViewExpanded = savedInstanceState.getBoolean("isSearchExpanded",false);
		}

		if(query ==null){
			query = "";
		}

		// Runs after the CategoriesListing set in onCreateView, so a missing connection replaces
		// it with Disconnected before onPostResume is called on the current state.
		if(!InternetConnectionManager.INSTANCE.isThereConnection()){
			onConnectionLost();
		}

		homeState.onPostResume(this);
	}

	@Override
	public void onConnectionRestored() {
		homeState = new CategoriesListing(this, homeState, true);
	}

	@Override
	public void onConnectionLost() {
		homeState = new Disconnected(this, homeState, true);
	}



	@Override
	public View getPresearchLayout() {
		return presearchLayout;
	}

	@Override
	public View getFacetsLayout() {
		// Looked up on every call, not cached.
		return rootView.findViewById(R.id.category_facets_layout);
	}

	@Override
	public SearchView getSearchView() {
		return searchView;
	}

	@Override
	public String getQuery() {
		return query;
	}

	@Override
	public void setQuery(String query) {
		this.query = query;
	}

	@Override
	public void setItemsFragment(AlgoliaItemsFragment itemsFragment) {
		this.itemsFragment = itemsFragment;
	}

	@Override
	public AlgoliaItemsFragment getItemsFragment() {
		return itemsFragment;
	}

	@Override
	public void resetViewsTranslation() {
		// Clears any vertical offset on the toolbar, then has the categories fragment's
		// parallaxer, if both exist, reset its own views.
		View toolbarLayout = rootView.findViewById(R.id.toolbar_container);
		if (toolbarLayout != null) {
			toolbarLayout.setTranslationY(0f);
		}
		Fragment categoriesFragment = getChildFragmentManager().findFragmentByTag(CategoriesShowerFragment.class.getSimpleName());
		if (categoriesFragment != null) {
			CategoriesShowerFragment categoryListingFragment = (CategoriesShowerFragment) categoriesFragment;
			if (categoryListingFragment.getParallaxer() != null) {
				categoryListingFragment.getParallaxer().resetViewsTranslation();
			}
		}
	}

	@Override
	public Menu getMenu() {
		return menu;
	}

	@Override
	public ActionBar getSupportActionBar() {
		return ((AppCompatActivity)getActivity()).getSupportActionBar();
	}

	@Override
	public Toolbar getToolbar() {
		return toolbar;
	}

	@Override
	public void startSearch(Map<String, String> searchParams, boolean storeHistory, boolean merge) {
		// Merging uses putAll, so same keys are overwritten: {query:"a", cat:"5"} merged with
		// {query:"b"} becomes {query:"b", cat:"5"}. Without merging, the caller's map itself
		// becomes searchParams.
		if (merge || (homeState instanceof PreSearch3)) {
			this.searchParams.putAll(searchParams);
		} else {
			this.searchParams = searchParams;
		}
		homeState = new SearchListingWithoutFilters(this, homeState, true, false);
		// searchView is null until onCreateOptionsMenu runs, so a search started earlier only
		// changes state.
		if (searchView != null) {
			searchView.clearFocus();
			isSearchViewExpanded = false;
			searchView.onActionViewCollapsed();
		}
	}

	private String getLastQuery() {
		return searchParams != null ? searchParams.get("query") : null;
	}

	public void reloadIfChanged() {
		// Does nothing when the categories child fragment, looked up by its simple class name tag,
		// is not attached.
		Fragment categoriesFragment = getChildFragmentManager().findFragmentByTag(CategoriesShowerFragment.class.getSimpleName());
		if (categoriesFragment != null) {
			CategoriesShowerFragment homeCategoriesListingFragment = (CategoriesShowerFragment) categoriesFragment;
			homeCategoriesListingFragment.reloadIfChanged();
		}
	}

	@Override
	public Map<String, String> getSearchParams() {
		return searchParams;
	}

	@Override
	public void storeSearchParams(HashMap<String, String> params) {
		searchHistory.push(params);
	}

	@Override
	public Stack<HashMap<String, String>> getSearchHistory() {
		return searchHistory;
	}

	@Override
	public HomeState getHomeState() {
		return homeState;
	}

	@Override
	public void setTitle(CharSequence sequence) {
		// titleView is null-checked but titleLogo is not, and an empty title brings the logo back
		// while any other title hides it.
		if (titleView != null) {
			titleView.setText(sequence);
		}

		if(sequence.toString().isEmpty()) {
			titleLogo.setVisibility(View.VISIBLE);
		} else {
			titleLogo.setVisibility(View.GONE);
		}
	}

	@Override
	public void setSubtitle(CharSequence sequence) {
		// do nothing
	}
	@Override
	public void setListening(boolean listening) {
		this.isListening = listening;
	}

	@Override
	public void onDestroyView() {
		// The recognizer is tied to the views, so it is released with them; nulling it keeps
		// startSpeechRecognizer from destroying it twice.
		if (speechRecognizer != null) {
			speechRecognizer.destroy();
			speechRecognizer = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
			case PERMISSION_TO_RECORD_AUDIO: {
				// An empty result array, as when the request is cancelled, or a denial leaves
				// speech recognition off with no message.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					startSpeechRecognizer();
				}
			}
		}
	}
}
