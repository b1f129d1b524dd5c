/*
 * Runs the search filters page that sits inside a HomePagerFragment pager. It covers location,
 * distance, category with its vertical attribute filters, price range, sort order, posted-within
 * period and result layout. Each choice is written to PreferencesManager once it is confirmed. The
 * fields queryParams, priceMin, priceMax, layoutType and verticals keep the in-memory copy. After
 * a confirmed change, triggerFiltersChangeEvent posts a FiltersApplianceEvent on the default
 * EventBus. That event reads sort and posted-within back from preferences, so their setters must
 * run before it. Pop-up panels open over a translucent background with pager paging switched off,
 * and cancelling a panel restores its widgets from the stored values. Location, category and
 * vertical choices come back through onActivityResult from separate selector activities.
 */
package com.ralmeto.adoosapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.PostAdCategorySelectionActivity;
import com.ralmeto.adoosapp.activities.LocationSelectActivity;
import com.ralmeto.adoosapp.activities.VerticalRangeSelectorActivity;
import com.ralmeto.adoosapp.activities.VerticalSelectorActivity;
import com.ralmeto.adoosapp.activities.VerticalSelectorInputActivity;
import com.ralmeto.adoosapp.adapters.DistanceListAdapter;
import com.ralmeto.adoosapp.constants.DistanceConstants;
import com.ralmeto.adoosapp.events.FiltersApplianceEvent;
import com.ralmeto.adoosapp.events.FiltersChangeLocationEvent;
import com.ralmeto.adoosapp.events.NumberOfResultsChangeEvent;
import com.ralmeto.adoosapp.events.TaxonomyChangedEvent;
import com.ralmeto.adoosapp.fragments.AlgoliaItemsFragment.PostedWithinCriterion;
import com.ralmeto.adoosapp.fragments.AlgoliaItemsFragment.SortCriterion;
import com.ralmeto.adoosapp.models.DistanceOption;
import com.ralmeto.adoosapp.models.Taxonomy;
import com.ralmeto.adoosapp.models.VerticalAttribute;
import com.ralmeto.adoosapp.models.VerticalValue;
import com.ralmeto.adoosapp.utils.AddressUtils;
import com.ralmeto.adoosapp.utils.ColorUtils;
import com.ralmeto.adoosapp.utils.DistanceManager;
import com.ralmeto.adoosapp.utils.GeolocationManager;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.ralmeto.adoosapp.utils.SecurePreferences;
import com.ralmeto.adoosapp.utils.TaxonomiesManager;
import com.ralmeto.adoosapp.utils.UnitConverter;
import com.ralmeto.adoosapp.views.SeekbarWithIntervals;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sbrukhanda.fragmentviewpager.FragmentVisibilityListener;
import com.zendesk.util.StringUtils;

import io.apptik.widget.MultiSlider;
import io.apptik.widget.MultiSlider.OnThumbValueChangeListener;
import io.apptik.widget.MultiSlider.OnTrackingChangeListener;
import io.apptik.widget.MultiSlider.Thumb;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FiltersFragment extends BaseFragment implements FragmentVisibilityListener {

	private static final int REQ_CHANGE_LOCATION = 1;
	private static final int REQ_QUICK_CHANGE_LOCATION = 2;
	/**
	 * Request codes for the location and category selector activities, matched in
	 * onActivityResult; only a RESULT_OK reply changes any filter.
	 */
	private static final int LOCATION_SELECT_REQUEST = 5678;
	private static final int TAXONOMY_SELECT_REQUEST = 789;
	/**
	 * Top value of the price slider. A max thumb resting here is read as "no upper limit" and
	 * turned into Integer.MAX_VALUE, which is what priceMax holds in that case.
	 */
	private static final int PRICE_SLIDER_FAKE_MAX = 20000;
	/**
	 * The price thumbs move in steps of 100, so the range 0 to 20000 has 200 steps.
	 */
	private static final int PRICE_SLIDER_STEP = 100;
	/**
	 * One request code is shared by all three vertical selector activities. The reply is always
	 * applied to selectedAttribute, the holder whose selector was opened last.
	 */
	private static final int VERTICAL_REQ_CODE = 9372;


	/**
	 * Keys of the query parameter map. RANGEID_PARAM is written by the option overload of
	 * setDistance. TAXID_PARAM, RANGEID_PARAM and QUERY_TEXT_PARAM are also the fields
	 * isSearchSaved compares between a request and a favorite.
	 */
	public static final String PRICEMAX_PARAM = "priceMax";
	public static final String PRICEMIN_PARAM = "priceMin";
	public static final String RANGEID_PARAM = "rangeID";
	public static final String TAXID_PARAM = "taxonomyID";
	public static final String QUERY_TEXT_PARAM = "query";
	
	/**
	 * The criterion in which the results will be sorted, depending in what radio
	 * button is selected in the filters panel<br>
	 * <b>Type:</b> int (a resource ID, such as {@link R.id.sort_radio_newest},
	 * {@link R.id.sort_radio_closest}, etc.)
	 */
	public final static String BUNDLE_SEARCH_SORT_CRITERION = "sortCriterion";
	
	/**
	 * A tag that helps to retrieve the corresponding {@link SortCriterion} from
	 * the value of {@link #BUNDLE_SEARCH_SORT_CRITERION}<br>
	 * <b>Type:</b> A {@link SortCriterion} enum name thrown as a string (e.g.
	 * "BY_CLOSEST", "BY_DATE_CREATED_DESC")
	 */
	public final static String BUNDLE_SEARCH_SORT_CRITERION_TAG = "sortCriterionTag";
	
	/**
	 * The criterion that limits the results by posting date, depending in what radio
	 * button is selected in the filters panel<br>
	 * <b>Type:</b> int (a resource ID, such as {@link R.id.posted_within_radio_all},
	 * {@link R.id.posted_within_radio_last_24_hours}, etc.)
	 */
	public final static String BUNDLE_SEARCH_POSTED_WITHIN_CRITERION = "postedWithinCriterion";
	
	/**
	 * A tag that helps to retrieve the corresponding {@link PostedWithinCriterion}
	 * from the value of {@link #BUNDLE_SEARCH_POSTED_WITHIN_CRITERION}<br>
	 * <b>Type:</b> A {@link PostedWithinCriterion} enum name thrown as a string
	 * (e.g. "ALL", "LAST_24_HOURS")
	 */
	public final static String BUNDLE_SEARCH_POSTED_WITHIN_CRITERION_TAG = "postedWithinCriterionTag";
	
	/**
	 * The query parameters that are a result of selections made by the user in
	 * the filters <br>
	 * <b>Type:</b> HashMap&lt;String,String&gt;
	 */
	public final static String BUNDLE_SEARCH_PARAMS = "searchParams";
	
	/**
	 * The title for the search that will be displayed in the Last Searches
	 * section <br>
	 * <b>Type:</b> String
	 */
	public final static String BUNDLE_SEARCH_TITLE = "searchTitle";
	
	/**
	 * A boolean that indicates if the search was performed due to a change of
	 * location or not <br>
	 * <b>Type:</b> Boolean
	 */
	public final static String BUNDLE_IS_LOCATION_CHANGE = "isLocationChange";
	
	/**
	 * A boolean that indicates if the search was performed due to a quick change
	 * of location (through the action bar) or not <br>
	 * <b>Type:</b> Boolean
	 */
	public final static String BUNDLE_IS_QUICK_LOCATION_CHANGE = "isLocationChangeFromActionbar";
	
	/**
	 * The number of results that the search will yield.
	 */
	public final static String NUMBER_OF_RESULTS = "numberOfResults";
	
	/**
	 * The default query text used when none is supplied
	 */
	public final static String QUERY_DEFAULT = "";
	
	/**
	 * The default value for the {@link DistanceOption} instance in the distance
	 * panel RelativeLayout
	 */
	public final static String RANGE_DEFAULT = "0";
	
	/**
	 * The default taxonomy ID to be used in case none is supplied. <br>
	 * <b>ID: 0</b>
	 */
	public final static String TAXONOMY_DEFAULT = "0";
	
	// Default values
	public final static int PRICE_DEFAULT_MIN = 0;
	/**
	 * Integer.MAX_VALUE marks an open upper price bound. The price done handler maps the slider's
	 * top to it, and cancelPricePanel maps it back to PRICE_SLIDER_FAKE_MAX.
	 */
	public final static int PRICE_DEFAULT_MAX = Integer.MAX_VALUE;
	public final static String VERTICAL_FILTERS_DEFAULT = "";


	/**
	 * Preference key under which setVerticalsData commits the current vertical where clause; an
	 * empty string means no vertical filter.
	 */
	public final static String VERTICAL_FILTERS_KEY = "vertical_filters";
	
	/**
	 * Used two ways. onResetClick uses it as a DistanceConstants option id. setStartingValues uses
	 * it as a position in the options list and on the distance seekbar.
	 */
	public final static int DEFAULT_RANGEID = 2;
	public final static int DEFAULT_TAXONOMYID = 1;
	
	/**
	 * The resource ID of the radio button that will be selected by default in
	 * the "Posted Within" panel
	 */
	public final static int POSTED_WITHIN_DEFAULT_VALUE = R.id.posted_within_radio_all;
	
	/**
	 * The resource ID of the radio button that will be selected by default in
	 * the "Sort By" panel
	 */
	public final static int SORT_DEFAULT_VALUE = R.id.sort_radio_newest;
	/**
	 * Preference keys for the committed price bounds. Both are rewritten with commit every time
	 * the price panel is confirmed or reset.
	 */
	public final static String PRICE_MIN_SEARCH = "priceMinSearch";
	public final static String PRICE_MAX_SEARCH = "priceMaxSearch";
	/**
	 * Serves as a key both in queryParams and in preferences. It is present only while a distance
	 * chosen from the list panel is in force, and the option overload of setDistance removes it
	 * from both places.
	 */
	public final static String CUSTOM_RANGE = "custom_range";
	/**
	 * Preference key for the chosen category id. setCategoryData writes it, and updateTaxonomy
	 * compares it with lastTaxonomyID.
	 */
	public final static String TAXONOMY_SEARCH_ID = "taxonomySearchId";
	public final static String BUNDLE_STRING_QUERY = "stringQuery";
	public static final String PREF_PROGRESS = "progress";

	protected View header;
	private View rootView;
	private Toolbar toolbar;
	private boolean isScrollEnabled = true;
	private VerticalsFilterAdapter adapter;
	/**
	 * The live map returned by getQueryParams and sent in every filter event. After either
	 * setDistance call it holds at most one of RANGEID_PARAM and CUSTOM_RANGE.
	 */
	private HashMap<String, String> queryParams = new HashMap<>();
	/**
	 * Committed price bounds. While the price panel is open the slider thumbs may differ; done
	 * copies the thumbs here, and cancel copies these back to the thumbs.
	 */
	private int priceMin = PRICE_DEFAULT_MIN, priceMax = PRICE_DEFAULT_MAX;
	/**
	 * Taxonomy id that updateTaxonomy last acted on. It starts at 0, so the first visible call
	 * refreshes unless the stored id is also 0.
	 */
	private int lastTaxonomyID;
	/**
	 * One of the AlgoliaItemsFragment layout constants, set only by onViewModeSelected and sent in
	 * each filter event.
	 */
	private int layoutType;
	/**
	 * Vertical where clause built by setVerticalValuesData, or empty when no vertical value is
	 * selected.
	 */
	private String verticals = VERTICAL_FILTERS_DEFAULT;

	private ListView verticalListView;
	/**
	 * Holder whose selector activity is currently open. openSelector sets it and
	 * onVerticalSelectorResult writes the returned values into it, so a vertical result must
	 * always follow an openSelector call.
	 */
	private VerticalAttribute.Holder selectedAttribute;

	/**
	 * Built in setStartingValues from the custom seekbar view. setDistance(DistanceOption) checks
	 * it for null because that public method can run before the view exists.
	 */
	private SeekBar distanceSeekbar;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Search parameters passed as arguments replace the empty default map. Without them the
		// filters start from the empty map.
		if (getArguments() != null && getArguments().containsKey(BUNDLE_SEARCH_PARAMS)) {
			queryParams = (HashMap<String, String>) getArguments().get(BUNDLE_SEARCH_PARAMS);
		}
	}
	
	@Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
		super.onCreateView(inflater, container, savedInstanceState);
        // Needed so that onCreateOptionsMenu runs, which is where the toolbar's return buttons get
        // their listeners.
        setHasOptionsMenu(true);

		rootView = inflater.inflate(R.layout.fragment_filters, container, false);

		toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

		// Set the Toolbar as the support ActionBar
		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
		((TextView)toolbar.findViewById(R.id.toolbar_title)).setText(R.string.M1SVB6);

		// The order matters. The radio tags must exist before setStartingValues reads them.
		// setStartingValues creates distanceSeekbar before setListeners attaches its listener, so
		// the initial seekbar position posts no filter event.
		setPostedWithinRadioGroup();
		setSortRadioGroup();
		setDistanceList();
		setStartingValues();
		setListeners();

		return rootView;
    }

	private void setPostedWithinRadioGroup() {
		RadioGroup postedWithinRadioGroup = (RadioGroup) rootView.findViewById(R.id.posted_within_radio_group);

		RadioButton allRadioButton = (RadioButton) postedWithinRadioGroup.findViewById(R.id.posted_within_radio_all);
		RadioButton last24HoursRadioButton = (RadioButton) postedWithinRadioGroup.findViewById(R.id.posted_within_radio_last_24_hours);
		RadioButton last7DaysRadioButton = (RadioButton) postedWithinRadioGroup.findViewById(R.id.posted_within_radio_last_7_days);
		RadioButton last30DaysRadioButton = (RadioButton) postedWithinRadioGroup.findViewById(R.id.posted_within_radio_last_30_days);

		// Each radio button carries its criterion as tag
		allRadioButton.setTag(PostedWithinCriterion.ALL);
		last24HoursRadioButton.setTag(PostedWithinCriterion.LAST_24_HOURS);
		last7DaysRadioButton.setTag(PostedWithinCriterion.LAST_7_DAYS);
		last30DaysRadioButton.setTag(PostedWithinCriterion.LAST_30_DAYS);

		// Starts on the "all" period; setStartingValues then persists this choice through
		// setPostedWithinData.
		postedWithinRadioGroup.check(R.id.posted_within_radio_all);
	}

	private void setSortRadioGroup() {
		RadioGroup sortRadioGroup = (RadioGroup) rootView.findViewById(R.id.sort_radio_group);

		RadioButton newestRadioButton = (RadioButton) sortRadioGroup.findViewById(R.id.sort_radio_newest);
		RadioButton closestRadioButton = (RadioButton) sortRadioGroup.findViewById(R.id.sort_radio_closest);
		RadioButton priceAscRadioButton = (RadioButton) sortRadioGroup.findViewById(R.id.sort_radio_price_asc);
		RadioButton priceDescRadioButton = (RadioButton) sortRadioGroup.findViewById(R.id.sort_radio_price_desc);

		// Each radio button carries its criterion as tag
		newestRadioButton.setTag(SortCriterion.BY_DATE_CREATED_DESC);
		closestRadioButton.setTag(SortCriterion.BY_CLOSEST);
		priceAscRadioButton.setTag(SortCriterion.BY_PRICE_ASC);
		priceDescRadioButton.setTag(SortCriterion.BY_PRICE_DESC);

		sortRadioGroup.check(R.id.sort_radio_newest);
	}

	private void setDistanceList() {
		final ListView distanceList = (ListView) rootView.findViewById(R.id.distance_list);
		// A click only marks a row in DistanceListAdapter. The marked value is applied only when
		// the panel's done button is pressed.
		distanceList.setAdapter(new DistanceListAdapter(getContext()));
		distanceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DistanceListAdapter adapter = (DistanceListAdapter) parent.getAdapter();
				adapter.setSelectedItem(position);
			}
		});
	}

	private List<String> getSeekbarIntervals(){
		// Builds the five seekbar labels. When getMetricSystem returns 0 they are 5, 10, 20, 50
		// and then a string resource; otherwise they are 5, 10, 20, 30 and the same resource. Five
		// labels match the seekbar maximum of 4 set in setStartingValues.
		if(DistanceManager.getMetricSystem() == 0){
			final List<String> list = new ArrayList<String>() {{
				add("5");
				add("10");
				add("20");
				add("50");
				add(getActivity().getResources().getString(R.string.MYFMRF));
			}};

			return list;
		}else{
			final List<String> list = new ArrayList<String>() {{
				add("5");
				add("10");
				add("20");
				add("30");
				add(getActivity().getResources().getString(R.string.MYFMRF));
			}};

			return list;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Drops focus from any view in the window when the page starts, so no field is left
		// focused.
		getActivity().getWindow().getDecorView().clearFocus();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// toolbar is assigned in onCreateView, so this is null only if the menu is created before
		// the view.
		if (toolbar != null) {
			toolbar.findViewById(R.id.action_return).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					backToListing();
				}
			});

			toolbar.findViewById(R.id.btn_to_listing).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					backToListing();
				}
			});
		}
	}

	/**
	 * Casts the parent to HomePagerFragment, so this fragment must be hosted by one; the parent
	 * switches the pager to the listing page.
	 */
	private void backToListing() {
		((HomePagerFragment)getParentFragment()).showListingPage();
	}

	@Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        super.onViewCreated(view, savedInstanceState);
		// Runs after onCreateView, so the label that updateLocationText derives from preferences
		// overrides what setStartingValues wrote.
		updateLocationText();
    }

	private void setStartingValues() {
		// A mock location counts only if the preference flag is set and GeolocationManager also
		// has a mock location. In any other case the flag is cleared and the generic label is
		// shown.
		if (PreferencesManager.INSTANCE.read().getBoolean("is_mock_location", false)
				&& GeolocationManager.INSTANCE.getMockLocation() != null) {
			TextView locationText = (TextView) rootView.findViewById(R.id.layout_change_location_text);
			TextView locationDetails = (TextView) rootView.findViewById(R.id.layout_change_location_details);

			SharedPreferences sharedPreferences = PreferencesManager.INSTANCE.read();

			// Si la location tiene una descripcion la escribe, de lo contrario pone location
			String description = sharedPreferences.getString("location_description",
					getActivity().getResources().getString(R.string.MU7GDI)
			);

			// With a stored description, the split address parts decide the display. If either
			// part is missing, the first part is shown alone, possibly as an empty string. If both
			// exist, both lines are shown in the changed color.
			if (sharedPreferences.contains("location_description")) {

				String firstPart = sharedPreferences.getString("first_part_address", "");
				String secondPart = sharedPreferences.getString("second_part_address", "");

				if (!sharedPreferences.contains("first_part_address") ||
						!sharedPreferences.contains("second_part_address")) {

					locationText.setText(firstPart);

					// La locación no pudo ser parseada y la mostramos a medias
					locationDetails.setVisibility(View.GONE);
				} else {
					locationText.setText(firstPart);
					locationDetails.setText(secondPart);
					locationText.setTextColor(ColorUtils.getColor(getContext(), R.color.widget_changed_text));
					locationDetails.setVisibility(View.VISIBLE);
				}

			} else {
				locationText.setText(description);
				locationDetails.setVisibility(View.GONE);
			}
		} else {
			deleteMockLocation();
		}

		SeekbarWithIntervals seekbarWithIntervals = (SeekbarWithIntervals)rootView.findViewById(R.id.filters_distance_seekbar);
		seekbarWithIntervals.setIntervals(getSeekbarIntervals());
		distanceSeekbar = seekbarWithIntervals.getSeekbar();
		// Five positions, 0 to 4, one per label from getSeekbarIntervals.
		distanceSeekbar.setMax(4);

		// The stored range id is used directly as a seekbar position and options index. A value
		// outside the options list is replaced by DEFAULT_RANGEID; for example, a stored 7 with
		// five options becomes 2.
		int progress = PreferencesManager.INSTANCE.read().getInt("rangeID", DEFAULT_RANGEID);

		if(progress < 0 || progress >= DistanceConstants.getOptions().size()){
			progress = DEFAULT_RANGEID;
		}

		// The label is drawn in the default color only while the distance equals DEFAULT_RANGEID,
		// and in the changed color otherwise.
		boolean isEqualToDefault = progress == DEFAULT_RANGEID;
		int colorId = isEqualToDefault ? R.color.widget_default_text : R.color.widget_changed_text;
		int color = ColorUtils.getColor(getContext(), colorId);
		((TextView) rootView.findViewById(R.id.filters_distance_text)).setTextColor(color);

		// Besides the label, this rewrites RANGEID_PARAM in queryParams and in preferences and
		// moves the seekbar to the option's index.
		setDistance(DistanceConstants.getOptions().get(progress));

		// Ordenamiento x defecto
		RadioButton sortRadioButton = (RadioButton)rootView.findViewById(R.id.sort_radio_newest);
		setSortData(
				R.id.sort_radio_newest,
				getString(R.string.MJ663G),
				(SortCriterion) sortRadioButton.getTag()
		);

		// Posted Within por defecto
		RadioButton postRadioButton = (RadioButton)rootView.findViewById(R.id.posted_within_radio_all);
		setPostedWithinData(
				R.id.posted_within_radio_all,
				postRadioButton.getText().toString(),
				(PostedWithinCriterion) postRadioButton.getTag()
		);
		
		// Categoria por defecto
		setCategoryData(getDefaultTaxonomy(), false);
		
		// Precio por defecto: el seekbar en 0 y MAX
		setPriceSliderDefaultValues();
		
		// ViewMode por defecto
		onViewModeSelected(null);

		// Shows the vertical filters of the taxonomy passed in the arguments. The category label
		// stays at the default set above. parseInt throws NumberFormatException if the stored id
		// is not numeric.
		if (queryParams != null && queryParams.get(TAXID_PARAM) != null) {
			Log.d("filters", queryParams.toString());
			Taxonomy taxonomy = TaxonomiesManager.INSTANCE.findTaxonomy(Integer
					.parseInt(queryParams.get(TAXID_PARAM)));
			checkVerticalsFilters(taxonomy);
		}
	}

	/**
	 * Clears only the mock flag and resets the two location labels. The stored address parts stay
	 * in preferences.
	 */
	private void deleteMockLocation() {
		SharedPreferences.Editor editor = PreferencesManager.INSTANCE.edit();

		editor.putBoolean("is_mock_location", false);
		editor.apply();

		((TextView) rootView.findViewById(R.id.layout_change_location_text)).setText(R.string.MU7GDI);
		((TextView) rootView.findViewById(R.id.layout_change_location_details)).setVisibility(View.GONE);
	}

	private void setListeners() {
		
		// Each filter has an open trigger and a done button. The done handlers persist the choice,
		// close the panel and then post a filter event; closing without done leaves everything as
		// it was.
		rootView.findViewById(R.id.btn_reset).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
				onResetClick();
            }
        } );
		
		rootView.findViewById(R.id.layout_change_location).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LocationSelectActivity.class);
				startActivityForResult(intent, LOCATION_SELECT_REQUEST );
				FragmentActivity activity = getActivity();
				activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
				
			}
		});

		rootView.findViewById(R.id.sort_by_panel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Do nothing to avoid clicks passing through the rootview
			}
		});

		rootView.findViewById(R.id.layout_sort_by).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				openSortByPanel();
			}
		});

		rootView.findViewById(R.id.sort_by_layout_button_done).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Reads the choice from the checked radio button: its id is stored for
				// cancelSortByPanel, its text becomes the label, and its tag is the SortCriterion
				// put there by setSortRadioGroup.
				RadioButton selectedRadioButton = getSortSelectedRadioButton();

				int sortId = selectedRadioButton.getId();
				String sortName = selectedRadioButton.getText().toString();
				SortCriterion sortCriterion = (SortCriterion) selectedRadioButton.getTag();

				int colorId = R.color.widget_changed_text;
				int color = ColorUtils.getColor(getContext(), colorId);
				((TextView) rootView.findViewById(R.id.layout_sort_by_text)).setTextColor(color);

				setSortData(sortId, sortName, sortCriterion);
				closeSortByPanel();

				// Must come after setSortData, because the event reads the sort criterion back
				// from preferences.
				triggerFiltersChangeEvent();
			}
		});

		
				
		rootView.findViewById(R.id.layout_change_category).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The chosen category comes back in onActivityResult under
				// TAXONOMY_SELECT_REQUEST.
				Intent intent = new Intent(getActivity(), PostAdCategorySelectionActivity.class);
				startActivityForResult(intent, TAXONOMY_SELECT_REQUEST );
				getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			}
		});
		
		rootView.findViewById(R.id.posted_within_panel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Do nothing to avoid clicks passing through the rootview
			}
		});
		
		rootView.findViewById(R.id.layout_posted_within).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openPostedWithinPanel();
			}
		});
		
		rootView.findViewById(R.id.posted_within_layout_button_done).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same flow as the sort done button: the checked button's id, text and tag are
				// persisted, and the label switches to the changed color.
				RadioButton selectedRadioButton = getPostedWithinSelectedRadioButton();
				
				int sortId = selectedRadioButton.getId();
				String sortName = selectedRadioButton.getText().toString();
				PostedWithinCriterion postedWithinCriterion = (PostedWithinCriterion) selectedRadioButton.getTag();
				
				int colorId = R.color.widget_changed_text;
				int color = ColorUtils.getColor(getContext(), colorId);
				((TextView) rootView.findViewById(R.id.layout_posted_within_text)).setTextColor(color);
				
				setPostedWithinData(sortId, sortName, postedWithinCriterion);
				closePostedWithinPanel();

				triggerFiltersChangeEvent();
			}
		});

		rootView.findViewById(R.id.distance_panel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Do nothing to avoid clicks passing through the rootview
			}
		});

		rootView.findViewById(R.id.distance_open_selector).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openDistancePanel();
			}
		});

		rootView.findViewById(R.id.distance_layout_button_done).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ListView distanceList = (ListView) rootView.findViewById(R.id.distance_list);
				DistanceListAdapter adapter = (DistanceListAdapter) distanceList.getAdapter();

				// The value is null when no row is marked. In that case the panel just closes and
				// no filter changes.
				Integer distance = adapter.getSelectedValue();

				closeDistancePanel();

				if(distance != null){
					// The Integer overload is chosen here. It stores a custom range and drops the
					// predefined range id.
					setDistance(distance);
					triggerFiltersChangeEvent();
				}
			}
		});
		
		final MultiSlider priceSlider = (MultiSlider) rootView.findViewById(R.id.price_slider);
		final TextView priceMinText = (TextView) rootView.findViewById(R.id.price_min_text);
		final TextView priceMaxText = (TextView) rootView.findViewById(R.id.price_max_text);
		final TextView priceMinText2 = (TextView) rootView.findViewById(R.id.price_min_text_2);
		final TextView priceMaxText2 = (TextView) rootView.findViewById(R.id.price_max_text_2);
		final TextView priceMinText3 = (TextView) rootView.findViewById(R.id.price_min_text_3);
		final TextView priceMaxText3 = (TextView) rootView.findViewById(R.id.price_max_text_3);
		
		final TextView priceSeparator = (TextView) rootView.findViewById(R.id.price_separator);
		
		// Thumb index 0 is the minimum and any other index is the maximum. Each move repositions
		// and rewrites that thumb's floating label.
		priceSlider.setOnThumbValueChangeListener(new OnThumbValueChangeListener() {
			@Override
			public void onValueChanged(MultiSlider multiSlider, Thumb thumb, int thumbIndex, int value) {
				if(thumbIndex == 0) {
					onSlideMin(priceSlider, priceMinText2, priceMinText3, value);
				} else {
					onSlideMax(priceSlider, priceMaxText2, priceMaxText3, value);
				}
			}
		});
		
		
		priceSlider.setOnTrackingChangeListener(new OnTrackingChangeListener() {
			
			// The floating value labels (the _2 views) are visible only while their thumb is being
			// dragged.
			@Override
			public void onStopTrackingTouch(MultiSlider multiSlider, Thumb thumb, int thumbIndex) {
				if(thumb == multiSlider.getThumb(0))
					priceMinText2.setVisibility(View.INVISIBLE);
				else
					priceMaxText2.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onStartTrackingTouch(MultiSlider multiSlider, Thumb thumb, int thumbIndex) {
				if(thumb == multiSlider.getThumb(0))
					priceMinText2.setVisibility(View.VISIBLE);
				else
					priceMaxText2.setVisibility(View.VISIBLE);
			}
		});
		
		rootView.findViewById(R.id.layout_change_price).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openPricePanel();
			}
		});
		
		rootView.findViewById(R.id.price_layout_button_done).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Example: thumbs at 500 and 20000 give priceMin 500 and priceMax
				// Integer.MAX_VALUE, with labels "500" and "*MAX*". Thumbs at 0 and 20000 hide
				// both labels and show the summary text instead.
				int minValue = priceSlider.getThumb(0).getValue();
				int maxValue = priceSlider.getThumb(1).getValue();
				priceMin = minValue;
				priceMax = maxValue == priceSlider.getMax() ? Integer.MAX_VALUE : maxValue;
				
				if(priceMin == 0 && priceMax == Integer.MAX_VALUE){
					rootView.findViewById(R.id.price_select_text).setVisibility(View.VISIBLE);
					priceMaxText.setVisibility(View.GONE);
					priceMinText.setVisibility(View.GONE);
					priceSeparator.setVisibility(View.GONE);
				}else{
					rootView.findViewById(R.id.price_select_text).setVisibility(View.GONE);
					priceMaxText.setVisibility(View.VISIBLE);
					priceMinText.setVisibility(View.VISIBLE);
					priceSeparator.setVisibility(View.VISIBLE);

					priceMinText.setText(String.valueOf(minValue));
					if(maxValue == priceSlider.getMax())
						priceMaxText.setText("*MAX*");
					else
						priceMaxText.setText(String.valueOf(maxValue));
				}
				
				// Both bounds are committed before the event is posted, so readers of
				// PRICE_MIN_SEARCH and PRICE_MAX_SEARCH see the new values.
				PreferencesManager.INSTANCE.edit()
				.putInt(PRICE_MIN_SEARCH, priceMin)
				.commit();
				PreferencesManager.INSTANCE.edit()
				.putInt(PRICE_MAX_SEARCH, priceMax)
				.commit();

				triggerFiltersChangeEvent();
				closePricePanel();
			}
		});


		// The translucent background covers the page only while a panel is open; tapping it
		// cancels every panel.
		rootView.findViewById(R.id.black_background).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancelOpenedPanels();
			}
		});

		((ScrollView)rootView.findViewById(R.id.main_scrollview)).getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				// Any scroll of the main page turns pager paging back on, undoing a disable left
				// by the touch listener below.
				setPagingEnabled(true);
			}
		});

		((LinearLayout) rootView.findViewById(R.id.layout_change_location_distance)).setOnTouchListener(new View.OnTouchListener() {

			// Pixel bounds compared with the touched view's getY(). While a move keeps the view's
			// Y between 120 and 180, pager paging stays off.
			private final int BOTTOM_THRESHOLD = 120;
			private final int TOP_THRESHOLD = 180;

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Down, up and move are consumed. Down stops paging so a gesture in this area does
				// not swipe the pager, and up restores paging. Other actions go back to the
				// framework.
				boolean consumed = true;
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					setPagingEnabled(false);
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					setPagingEnabled(true);
				} else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE){

					if(view.getY() < BOTTOM_THRESHOLD || view.getY() > TOP_THRESHOLD){
						setPagingEnabled(true);
					}

				} else {
					consumed = false;
				}

				return consumed;
			}
		});

		distanceSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Seekbar progress is used as an index into DistanceConstants.getOptions(), so
				// progress 2 applies the third option.
				setDistance(DistanceConstants.getOptions().get(progress));

				int colorId = R.color.widget_changed_text;
				int color = ColorUtils.getColor(getContext(), colorId);
				((TextView) rootView.findViewById(R.id.filters_distance_text)).setTextColor(color);

				// Programmatic moves, such as those from setDistance(DistanceOption), update the
				// label but post no filter event.
				if(fromUser){
					triggerFiltersChangeEvent();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) { }

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) { }
		});

		// Each layout icon carries its layout constant as a tag, which onViewModeSelected parses;
		// the event follows so the listing picks up the new layout.
		rootView.findViewById(R.id.viewmode_list).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onViewModeSelected(v);
				triggerFiltersChangeEvent();
			}
		});

		rootView.findViewById(R.id.viewmode_staggered).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onViewModeSelected(v);
				triggerFiltersChangeEvent();
			}
		});

		rootView.findViewById(R.id.viewmode_big).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onViewModeSelected(v);
				triggerFiltersChangeEvent();
			}
		});

		rootView.findViewById(R.id.viewmode_grid).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onViewModeSelected(v);
				triggerFiltersChangeEvent();
			}
		});
		
	}

	/**
	 * Places the floating min label over the thumb. Example: width 1000 and value 5000 give
	 * 1000*5000/20000 = 250 in integer math, then 250*0.85 = 212, plus the pixels for 20dp.
	 */
	private void onSlideMin(MultiSlider priceSlider, TextView priceMinText2, TextView priceMinText3, int value) {
		int width = priceSlider.getWidth();
		int leftTextPixels = UnitConverter.dpToPx(20) + ((int) (width * value / PRICE_SLIDER_FAKE_MAX * 0.85));

		priceMinText2.setPadding(leftTextPixels, 0, 0, 0);
		priceMinText2.setText(String.valueOf(value));
		priceMinText3.setText(String.valueOf(value));
	}

	private void onSlideMax(MultiSlider priceSlider, TextView priceMaxText2, TextView priceMaxText3, int value) {
		int width = priceSlider.getWidth();
		// Right padding grows as the thumb moves left. Example: width 1000 and value 15000 give
		// 1000*5000/20000 = 250, then 250*0.92 = 230, plus the pixels for 10dp.
		int rightTextPixels = UnitConverter.dpToPx(10) + ((int) (width * (PRICE_SLIDER_FAKE_MAX - value) / PRICE_SLIDER_FAKE_MAX * 0.92));

		priceMaxText2.setPadding(0, 0, rightTextPixels, 0);

		if(value == priceSlider.getMax()){
			priceMaxText2.setText("*MAX*");
			priceMaxText3.setText("*MAX*");
		} else {
			priceMaxText2.setText(String.valueOf(value));
			priceMaxText3.setText(String.valueOf(value));
		}
	}

	/**
	 * Stores the chosen address as the search location. The address counts as mock unless its
	 * coordinates, rounded to float, equal the device's current location exactly.
	 */
	private void setLocationData(Address address, boolean isMyLocation) {
		((TextView)rootView.findViewById(R.id.layout_change_location_text)).setTextColor(ColorUtils.getColor(getContext(), R.color.widget_changed_text));

		SharedPreferences.Editor editor = PreferencesManager.INSTANCE.edit();

		// Seteamos las coordenadas
		editor.putFloat("latitude", (float)address.getLatitude());
		editor.putFloat("longitude", (float)address.getLongitude());

		Location actualLocation = GeolocationManager.INSTANCE.getActualLocation();

		// Matching the current device location clears the mock flag, the description and the
		// address parts. Any other address stores its formatted text and split parts for
		// updateLocationText.
		if (actualLocation != null &&
				Float.compare((float)address.getLatitude(), (float)actualLocation.getLatitude()) == 0 &&
				Float.compare((float)address.getLongitude(), (float)actualLocation.getLongitude()) == 0) {
			Log.d(getClass().getSimpleName(), "PREF_IS_MOCK, false");
			editor.putBoolean("is_mock_location", false);
			editor.putString("location_description", "");
			editor.remove("first_part_address");
			editor.remove("second_part_address");
			editor.remove("is_my_location");
		} else {
			editor.putBoolean("is_mock_location", true);
			editor.putString("location_description", AddressUtils.getFormattedAddress(address));
			editor.putString("first_part_address", AddressUtils.getFirstText(address));
			editor.putString("second_part_address", AddressUtils.getSecondText(address));
			editor.putBoolean("is_my_location", isMyLocation);
			Log.d(getClass().getSimpleName(), "PREF_IS_MOCK, true");
		}

		editor.apply();
		
		// Oculta el teclado si alguna vista tiene el foco
		View view = getActivity().getCurrentFocus();
		
		if (view != null) {
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		
		// Other components learn of the new location only through this event. The filters event is
		// posted separately by onActivityResult.
		EventBus.getDefault().post(new FiltersChangeLocationEvent());
		getActivity().getWindow().getDecorView().clearFocus();
	}
	
	/**
	 * Resolves the checked id of the group to its button; the group always has one checked button
	 * because setPostedWithinRadioGroup checks one.
	 */
	private RadioButton getPostedWithinSelectedRadioButton(){
		RadioGroup sortRadioGroup = (RadioGroup) rootView.findViewById(R.id.posted_within_radio_group);
		return (RadioButton)sortRadioGroup.findViewById(sortRadioGroup.getCheckedRadioButtonId());
	}

	
	private RadioButton getSortSelectedRadioButton(){
		RadioGroup sortRadioGroup = (RadioGroup) rootView.findViewById(R.id.sort_radio_group);
		return (RadioButton)sortRadioGroup.findViewById(sortRadioGroup.getCheckedRadioButtonId());
	}
	
	
	/**
	 * Returns the live map, not a copy, so later setDistance calls change what an earlier caller
	 * holds.
	 */
	public HashMap<String,String> getQueryParams(){
		return queryParams;
	}

	/**
	 * Applies a predefined distance option. It returns without effect on a null option or map.
	 * View updates are skipped when rootView or distanceSeekbar do not exist yet.
	 */
	public void setDistance(DistanceOption option){
		if(option == null || queryParams == null){
			return;
		}

		// A predefined option replaces any custom range, so CUSTOM_RANGE is removed from both the
		// map and the preferences.
		if (queryParams.containsKey(RANGEID_PARAM)) {
			queryParams.remove(RANGEID_PARAM);
		}

		queryParams.remove(CUSTOM_RANGE);
		queryParams.put(RANGEID_PARAM, String.valueOf(option.getId()));
		PreferencesManager.INSTANCE.edit().putInt("rangeID", option.getId()).apply();
		PreferencesManager.INSTANCE.edit().remove(CUSTOM_RANGE).apply();

		if(option.getString() != null && rootView != null){
			if(rootView.findViewById(R.id.filters_distance_text) != null){
				((TextView) rootView.findViewById(R.id.filters_distance_text)).setText(option.getString());
			}
			if(distanceSeekbar != null){
				// indexOf finds the option's position in the shared options list; that position is
				// the seekbar progress.
				int progress = DistanceConstants.getOptions().indexOf(option);
				distanceSeekbar.setProgress(progress);
			}
		}
	}

	/**
	 * Applies a custom distance from the list panel. For example, 10 sets the label to "10 " plus
	 * the unit tag from DistanceManager, puts CUSTOM_RANGE "10" into queryParams and removes the
	 * "rangeID" preference.
	 */
	private void setDistance(Integer distance) {
		TextView distanceText = (TextView) rootView.findViewById(R.id.filters_distance_text);
		String metricSystemTag = DistanceManager.getMetricSystemTag(getContext());
		distanceText.setText(distance + " " + metricSystemTag);
		distanceText.setTextColor(ColorUtils.getColor(getContext(), R.color.widget_changed_text));

		// A custom range replaces the predefined range option
		queryParams.remove(RANGEID_PARAM);
		queryParams.put(CUSTOM_RANGE, distance.toString());

		SecurePreferences.Editor editor = PreferencesManager.INSTANCE.edit();
		editor.remove("rangeID");
		editor.putInt(CUSTOM_RANGE, distance);
		editor.apply();
	}
	
	/**
	 * Only persists the choice and sets the label. It neither checks a radio button nor posts an
	 * event, so the callers do both.
	 */
	private void setSortData(int sortId, String sortName, SortCriterion sortCriterion) {
		// The method uses an SharedPreference instance to store the selected radio button's id
		// and the SortCriterion enum tag, where posterior calls will draw the information to send to Algolia
		PreferencesManager.INSTANCE.edit()
		.putInt(BUNDLE_SEARCH_SORT_CRITERION, sortId)
		.putString(BUNDLE_SEARCH_SORT_CRITERION_TAG, sortCriterion.name())
		.apply();
		
		((TextView) rootView.findViewById(R.id.layout_sort_by_text)).setText(sortName);
	}
	
	/**
	 * With a null criterion the preferences keep the previous choice, and only the label text
	 * changes.
	 */
	private void setPostedWithinData(int postedWithinId, String postedWithinName, PostedWithinCriterion postedWithinCriterion) {
		if (postedWithinCriterion != null) {
			// The method uses an SharedPreference instance to store the selected radio button's id
			// and the PostedWithinCriterion enum tag, where posterior calls will draw the information to send to Algolia
			PreferencesManager.INSTANCE.edit()
			.putInt(BUNDLE_SEARCH_POSTED_WITHIN_CRITERION, postedWithinId)
			.putString(BUNDLE_SEARCH_POSTED_WITHIN_CRITERION_TAG, postedWithinCriterion.name())
			.apply();
		}
		
		((TextView) rootView.findViewById(R.id.layout_posted_within_text)).setText(postedWithinName);
	}

	/**
	 * Commits the taxonomy id, then shows its name. It posts TaxonomyChangedEvent only when asked,
	 * which reset does and startup does not, and it finishes by showing or hiding that taxonomy's
	 * vertical filters.
	 */
	private void setCategoryData(Taxonomy taxonomy, boolean triggerEvent) {
		PreferencesManager.INSTANCE.edit().putInt(TAXONOMY_SEARCH_ID, taxonomy.getID()).commit();

		((TextView) rootView.findViewById(R.id.layout_change_category_text)).setText(getCategoryName(taxonomy));

		if(triggerEvent) {
			EventBus.getDefault().post(new TaxonomyChangedEvent() );
		}

		// Show the verticals filters if the taxonomy has any, hide them if not
		checkVerticalsFilters(taxonomy);
	}

	/**
	 * An identity check against the root taxonomy selects the generic category string resource.
	 * Any other taxonomy shows its own name resource.
	 */
	private String getCategoryName(Taxonomy taxonomy) {
		String name;

		if(taxonomy == getDefaultTaxonomy()) {
			name = getString(R.string.M3DJ71);
		} else {
			name = getString(taxonomy.getName());
		}
		return name;
	}


	/**
	 * Only RESULT_OK replies change a filter, and each one posts a filters event. Cancelled
	 * selectors and unknown request codes leave everything unchanged.
	 */
	@Override
    public void onActivityResult( int requestCode, int RESULT, Intent data )
    {
        Log.d("filters", "onActivityResult " + requestCode);
        super.onActivityResult(requestCode, RESULT, data);

        switch(requestCode){
        case LOCATION_SELECT_REQUEST:
            if(RESULT == Activity.RESULT_OK) {
                onLocationSelectResult(data);
                triggerFiltersChangeEvent();
            }
            break;
        case TAXONOMY_SELECT_REQUEST:
            if(RESULT == Activity.RESULT_OK){
                onCategorySelectResult(data);
                triggerFiltersChangeEvent();
            }
            break;
            case VERTICAL_REQ_CODE:
			if(RESULT == Activity.RESULT_OK){
				onVerticalSelectorResult(data);
				triggerFiltersChangeEvent();
			}
			break;
        }
    }

	/**
	 * Multi-choice selectors return a list under the plural key. If neither extra is present, the
	 * holder receives null.
	 */
	private void onVerticalSelectorResult(Intent data) {
		Log.d("Filters", "OnVerticalSelectorResult");
		ArrayList<VerticalValue> valuesList = (ArrayList<VerticalValue>) data.getSerializableExtra("vertical_values_result");
		// The input selector ("numeric"/"free-text") returns one value under the singular key.
		if (valuesList == null && data.hasExtra("vertical_value_result")) valuesList = new ArrayList<>(Collections.singletonList((VerticalValue) data.getSerializableExtra("vertical_value_result")));
		Log.d("Filters", "OnVerticalSelectorResult" + valuesList);
		// The order matters: the holder gets its values, the rows redraw with the new selection
		// text, and then the where clause is rebuilt from every holder.
		selectedAttribute.setSelectedValues(valuesList);
		adapter.notifyDataSetChanged();
		setVerticalValuesData();
	}


	/**
	 * Joins the selections of all holders. Values within one holder are ORed and groups are ANDed.
	 * Example: holder A with a1, a2 and holder B with b1 gives "(qa1 OR qa2) AND (qb1)", where
	 * each q is a value's getAlgoliaQuery on its holder's uppercase field.
	 */
	private void setVerticalValuesData() {
		StringBuilder whereQuery = new StringBuilder();

		for (VerticalAttribute.Holder holder : adapter.getHolders()) {
			List<VerticalValue> values = holder.getSelectedValues();

			if(values != null && !values.isEmpty()) {
				boolean first;

				if(whereQuery.length() != 0) {
					whereQuery.append(" AND ");
				}
				whereQuery.append("(");

				first = true;
				for(VerticalValue value : holder.getSelectedValues()) {
					if (!first) whereQuery.append(" OR ");
					first = false;
					whereQuery.append(value.getAlgoliaQuery(holder.getUppercaseField()));
				}
				whereQuery.append(")");
			}
		}

		Log.d("verticalsfilter", whereQuery.toString());
		setVerticalsData(whereQuery.toString());
	}


	/**
	 * The selector returns the address as a JSON string, which Gson turns back into an Address
	 * object.
	 */
	private void onLocationSelectResult(Intent data) {
		String jsonAddress = data.getStringExtra("location_select_result");
		boolean isMyLocation = data.getBooleanExtra("is_my_location", false);

		Address address = new Gson().fromJson(jsonAddress, Address.class);
		setLocationData(address, isMyLocation);
		// Refreshes the labels from the preferences that setLocationData has just written.
		updateLocationText();
	}

	/**
	 * The taxonomy arrives as a serializable extra. The event flag is true so listeners learn of
	 * the new category.
	 */
	private void onCategorySelectResult(Intent data) {
		setCategoryData((Taxonomy) data.getSerializableExtra("taxonomySelected"), true);
		((TextView) rootView.findViewById(R.id.layout_change_category_text))
				.setTextColor(ColorUtils.getColor(getContext(), R.color.widget_changed_text));
	}

	/**
	 * The "my location" flag takes priority and shows the generic string. Next a mock location
	 * shows its stored address parts. Otherwise the generic string is shown in light gray.
	 */
	public void updateLocationText() {
		TextView changeLocationText = (TextView) rootView.findViewById(R.id.layout_change_location_text);
		TextView changeLocationDetailsText = (TextView) rootView.findViewById(R.id.layout_change_location_details);

		if (PreferencesManager.INSTANCE.read().getBoolean("is_my_location", false)) {
			changeLocationText.setText(getString(R.string.MU7GDI));
			changeLocationDetailsText.setVisibility(View.GONE);
		} else {
			if (PreferencesManager.INSTANCE.read().getBoolean("is_mock_location", false)) {
				SharedPreferences sharedPreferences = PreferencesManager.INSTANCE.read();

				String firstTextAddress = sharedPreferences.getString("first_part_address", "");
				String secondTextAddress = sharedPreferences.getString("second_part_address", "");

				changeLocationText.setText(firstTextAddress);
				changeLocationDetailsText.setText(secondTextAddress);

				// The details line shows only when both address parts are non-empty.
				if (!StringUtils.isEmpty(firstTextAddress) && !StringUtils.isEmpty(secondTextAddress)) {
					changeLocationDetailsText.setVisibility(View.VISIBLE);
				} else {
					changeLocationDetailsText.setVisibility(View.GONE);
				}
			} else {
				changeLocationText.setText(getString(R.string.MU7GDI));
				changeLocationText.setTextColor(ColorUtils.getColor(getContext(), R.color.light_gray));
				changeLocationDetailsText.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Gets a {@link SortCriterion} based on the one that has been stored in
	 * {@link #BUNDLE_SEARCH_SORT_CRITERION_TAG}<br>
	 * Default values a {@link SortCriterion#BY_DATE_CREATED_DESC}
	 * 
	 * @return The stored {@link SortCriterion}
	 */
	public SortCriterion getSortCriterion() {
		// Enum.valueOf throws IllegalArgumentException if the stored name is not a SortCriterion
		// constant.
		SortCriterion defaultSortCriterion = SortCriterion.BY_DATE_CREATED_DESC;
		String sortCriterionTag = PreferencesManager.INSTANCE.read().getString(BUNDLE_SEARCH_SORT_CRITERION_TAG, defaultSortCriterion.name());

		return SortCriterion.valueOf(sortCriterionTag);
	}

	/**
	 * Gets the {@link PostedWithinCriterion} based on the one that has been
	 * stored in {@link #BUNDLE_SEARCH_POSTED_WITHIN_CRITERION_TAG}<br>
	 * Default values a {@link PostedWithinCriterion#ALL}
	 * 
	 * @return The stored {@link PostedWithinCriterion}
	 */
	public PostedWithinCriterion getPostedWithinCriterion() {
		// Same lookup as getSortCriterion, applied to the posted-within tag; the default is ALL.
		PostedWithinCriterion defaultPostedWithinCriterion = PostedWithinCriterion.ALL;
		String postedWithinCriterionTag = PreferencesManager.INSTANCE.read().getString(BUNDLE_SEARCH_POSTED_WITHIN_CRITERION_TAG, defaultPostedWithinCriterion.name());

		return PostedWithinCriterion.valueOf(postedWithinCriterionTag);
	}

	/**
	 * The root taxonomy from TaxonomiesManager stands for "all categories" in the labels and
	 * checks of this class.
	 */
	public static Taxonomy getDefaultTaxonomy() {
		return TaxonomiesManager.INSTANCE.getRootTaxonomy();
	}

	/**
	 * Reads the JSON list stored under "lastSearches", with "[]" when absent, appends the request
	 * at the end and commits the list back as JSON.
	 */
	public static void saveToLastSearches(Map<String, String> mRequest) {

		Type listType = new TypeToken<List<Map<String, String>>>() {}.getType();
		String recents = PreferencesManager.INSTANCE.read().getString(
				"lastSearches", "[]");

		List<Map<String, String>> list = new Gson().fromJson(recents, listType);

		// When a mock location is active, the caller's map itself gains latitude and longitude
		// entries before it is stored.
		if (PreferencesManager.INSTANCE.read().getBoolean("is_mock_location", false) &&
			GeolocationManager.INSTANCE.getMockLocation() != null) {
			mRequest.put("latitude",
					String.valueOf(GeolocationManager.INSTANCE.getMockLocation().getLatitude())
			);
			mRequest.put("longitude",
					String.valueOf(GeolocationManager.INSTANCE.getMockLocation().getLongitude())
			);
		}
		list.add(mRequest);
		Log.d("save search", new Gson().toJson(list));
		PreferencesManager.INSTANCE.edit()
		.putString("lastSearches", new Gson().toJson(list))
		.commit();
	}

	/**
	 * Stores the request in last searches only when isSearchSaved finds no matching favorite.
	 */
	public static void saveToLastSearches(Map<String, String> mRequest, List<Map<String, String>> favoriteSearches) {
		if (!isSearchSaved(mRequest, favoriteSearches)) {
			saveToLastSearches(mRequest);
		} else Log.i("LastSearches", "No se guarda la busqueda actual en last searches pues ya esta guardada como favorita.");
	}

	/**
	 * A favorite matches when its query text equals the request's and it either has no taxonomy id
	 * or matches both taxonomy and range ids. Missing request values default to "", "0" and "0".
	 * Example: a request {query:"bike"} matches a favorite {query:"bike", taxonomyID:"0",
	 * rangeID:"0"}.
	 */
	private static boolean isSearchSaved(Map<String, String> mRequest, List<Map<String, String>> favoriteSearches) {
		boolean ret = false;

		Type mapType = new TypeToken<Map<String, String>>() {}.getType();
		Log.d("SavedSearches", new Gson().toJson(mRequest, mapType));
		String query = 		(mRequest.get(QUERY_TEXT_PARAM) != null) ? mRequest.get(QUERY_TEXT_PARAM) : QUERY_DEFAULT;
		String taxonomyID = (mRequest.get(TAXID_PARAM) != null) ? mRequest.get(TAXID_PARAM) : TAXONOMY_DEFAULT;
		String rangeID = 	(mRequest.get(RANGEID_PARAM) != null) ? mRequest.get(RANGEID_PARAM) : RANGE_DEFAULT;

		// The loop does not stop at the first match, and the result is true if any favorite
		// matched.
		for (Map<String, String> mapAux : favoriteSearches) {
			if (mapAux.get(QUERY_TEXT_PARAM).equals(query)) {
				if (mapAux.containsKey(TAXID_PARAM)) {
					if (mapAux.get(TAXID_PARAM).equals(taxonomyID) && mapAux.get(RANGEID_PARAM).equals(rangeID)) {
						ret = true;
						Log.i("SavedSearches", "La búsqueda ya está guardada como favorita");
					}
				} else {
					ret = true;
				}
			}

		}

		return ret;
	}

	/**
	 * Each open method follows the same pattern: animate the panel in, make it visible, stop pager
	 * paging and fade in the background.
	 */
	private void openPricePanel(){
		ViewGroup panel = (ViewGroup) rootView.findViewById(R.id.price_panel);

		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.show_filter_panel);
		panel.startAnimation(animation);

		panel.setVisibility(View.VISIBLE);
		setPagingEnabled(false);
		showBlackBackground();
	}

	/**
	 * A visible background means a panel is open, so back cancels the panels; otherwise it returns
	 * to the listing page.
	 */
	public void onBackPressed() {
		if (rootView.findViewById(R.id.black_background).getVisibility() == View.VISIBLE) {
			cancelOpenedPanels();
		} else {
			((HomePagerFragment)getParentFragment()).showListingPage();
		}
	}

	/**
	 * Acts only on a visible panel, which lets cancelOpenedPanels call every close method safely.
	 */
	private void closePricePanel(){

		View panel = rootView.findViewById(R.id.price_panel);

		if (panel.getVisibility() == View.VISIBLE){
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.hide_filter_panel);
			panel.startAnimation(animation);

			panel.setVisibility(View.GONE);
			setPagingEnabled(true);
			hideBlackBackground();
		}
	}

	/**
	 * Discards thumb moves since the last done by restoring thumbs and labels from priceMin and
	 * priceMax.
	 */
	private void cancelPricePanel(){
		final MultiSlider priceSlider = (MultiSlider) rootView.findViewById(R.id.price_slider);
		TextView priceMinText2 = (TextView) rootView.findViewById(R.id.price_min_text_2);
		TextView priceMaxText2 = (TextView) rootView.findViewById(R.id.price_max_text_2);
		TextView priceMinText3 = (TextView) rootView.findViewById(R.id.price_min_text_3);
		TextView priceMaxText3 = (TextView) rootView.findViewById(R.id.price_max_text_3);

		priceSlider.getThumb(0).setValue(priceMin);
		priceMinText2.setText(String.valueOf(priceMin));
		priceMinText3.setText(String.valueOf(priceMin));

		// Integer.MAX_VALUE goes back to the slider's top value so the thumb sits at the right
		// end.
		if(priceMax == Integer.MAX_VALUE){
			priceMaxText2.setText("*MAX*");
			priceMaxText3.setText("*MAX*");
			priceSlider.getThumb(1).setValue(PRICE_SLIDER_FAKE_MAX);
		}else{
			priceMaxText2.setText(String.valueOf(priceMax));
			priceMaxText3.setText(String.valueOf(priceMax));
			priceSlider.getThumb(1).setValue(priceMax);
		}

		closePricePanel();
	}

	private void openSortByPanel(){
		ViewGroup panel = (ViewGroup) rootView.findViewById(R.id.sort_by_panel);

		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.show_filter_panel);
		panel.startAnimation(animation);

		panel.setVisibility(View.VISIBLE);
		setPagingEnabled(false);
		showBlackBackground();
	}

	private void closeSortByPanel(){
		View panel = rootView.findViewById(R.id.sort_by_panel);

		if (panel.getVisibility() == View.VISIBLE){
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.hide_filter_panel);
			panel.startAnimation(animation);

			panel.setVisibility(View.GONE);
			setPagingEnabled(true);
			hideBlackBackground();
		}
	}

	/**
	 * Re-checks the stored radio id so an unconfirmed selection is discarded; the newest button is
	 * used when nothing is stored.
	 */
	private void cancelSortByPanel(){
		int selectedId = PreferencesManager.INSTANCE.read().getInt(BUNDLE_SEARCH_SORT_CRITERION, SORT_DEFAULT_VALUE);
		RadioGroup radioGroup = (RadioGroup)rootView.findViewById(R.id.sort_radio_group);
		radioGroup.check(selectedId);
		closeSortByPanel();
	}

	private void openPostedWithinPanel(){
		ViewGroup panel = (ViewGroup) rootView.findViewById(R.id.posted_within_panel);

		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.show_filter_panel);
		panel.startAnimation(animation);

		panel.setVisibility(View.VISIBLE);
		setPagingEnabled(false);
		showBlackBackground();
	}

	private void closePostedWithinPanel(){
		View panel = rootView.findViewById(R.id.posted_within_panel);

		if (panel.getVisibility() == View.VISIBLE){
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.hide_filter_panel);
			panel.startAnimation(animation);
			panel.setVisibility(View.GONE);
			setPagingEnabled(true);
			hideBlackBackground();
		}
	}

	/**
	 * Same restore as cancelSortByPanel for the posted-within group.
	 */
	private void cancelPostedWithinPanel(){
		int selectedId = PreferencesManager.INSTANCE.read().getInt(BUNDLE_SEARCH_POSTED_WITHIN_CRITERION, POSTED_WITHIN_DEFAULT_VALUE);
		RadioGroup radioGroup = (RadioGroup)rootView.findViewById(R.id.posted_within_radio_group);
		radioGroup.check(selectedId);
		closePostedWithinPanel();
	}

	/**
	 * Besides opening the panel, it marks the stored custom range in the list, or clears the mark
	 * when a predefined option is in force.
	 */
	private void openDistancePanel(){
		ViewGroup panel = (ViewGroup) rootView.findViewById(R.id.distance_panel);

		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.show_filter_panel);
		panel.startAnimation(animation);

		panel.setVisibility(View.VISIBLE);
		setPagingEnabled(false);
		showBlackBackground();

		ListView distanceList = (ListView) rootView.findViewById(R.id.distance_list);
		DistanceListAdapter adapter = (DistanceListAdapter) distanceList.getAdapter();
		if(PreferencesManager.INSTANCE.read().contains(CUSTOM_RANGE)){
			int range = PreferencesManager.INSTANCE.read().getInt(CUSTOM_RANGE, 0);
			adapter.setSelectedValue(range);
		}else{
			adapter.clearSelected();
		}
	}

	private void closeDistancePanel(){
		View panel = rootView.findViewById(R.id.distance_panel);

		if (panel.getVisibility() == View.VISIBLE){
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.hide_filter_panel);
			panel.startAnimation(animation);
			panel.setVisibility(View.GONE);
			setPagingEnabled(true);
			hideBlackBackground();
		}
	}

	/**
	 * Resets the list mark from the stored custom range so unconfirmed row clicks are dropped,
	 * then closes the panel.
	 */
	private void cancelDistancePanel(){
		ListView distanceList = (ListView) rootView.findViewById(R.id.distance_list);
		DistanceListAdapter adapter = (DistanceListAdapter) distanceList.getAdapter();

		if(PreferencesManager.INSTANCE.read().contains(CUSTOM_RANGE)){
			int range = PreferencesManager.INSTANCE.read().getInt(CUSTOM_RANGE, 0);
			adapter.setSelectedValue(range);
		}else{
			adapter.clearSelected();
		}

		closeDistancePanel();
	}

	/**
	 * Visibility changes only when the fade ends, so onBackPressed sees the background as hidden
	 * until the animation finishes.
	 */
	private void showBlackBackground(){
		final View blackBackground = rootView.findViewById(R.id.black_background);

		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.show_translucent_background);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation anim) { }
			public void onAnimationRepeat(Animation anim) {}
			public void onAnimationEnd(Animation anim) { blackBackground.setVisibility(View.VISIBLE); }
		});

		blackBackground.startAnimation(animation);
	}

	/**
	 * Mirror of showBlackBackground; the view becomes GONE only at the end of the fade-out.
	 */
	private void hideBlackBackground(){
		final View blackBackground = rootView.findViewById(R.id.black_background);

		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.hide_translucent_background);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation anim) { }
			public void onAnimationRepeat(Animation anim) {}
			public void onAnimationEnd(Animation anim) { blackBackground.setVisibility(View.GONE); }
		});
		blackBackground.startAnimation(animation);
	}


	/**
	 * Restores all four panels from their stored state and closes any that are open; closed panels
	 * are only re-synced.
	 */
	private void cancelOpenedPanels(){
		cancelPricePanel();
		cancelPostedWithinPanel();
		cancelSortByPanel();
		cancelDistancePanel();
	}

	/**
	 * Casts the parent to HomePagerFragment and toggles its swipe paging.
	 */
	private void setPagingEnabled(boolean enabled){
		HomePagerFragment homePagerFragment = (HomePagerFragment) getParentFragment();
		homePagerFragment.setPagingEnabled(enabled);
	}
	
	/**
	 * Resets the slider to 0 to 20000 in steps of 100 and sets the price fields to 0 and
	 * Integer.MAX_VALUE. Both bounds are committed to preferences.
	 */
	private void setPriceSliderDefaultValues(){
		final MultiSlider priceSlider = (MultiSlider) rootView.findViewById(R.id.price_slider);
		priceSlider.setMin(0);
		priceSlider.setMax(PRICE_SLIDER_FAKE_MAX);
		priceSlider.setStep(PRICE_SLIDER_STEP);
		priceSlider.getThumb(0).setValue(priceSlider.getMin());
		priceSlider.getThumb(1).setValue(priceSlider.getMax());
		((TextView) rootView.findViewById(R.id.price_min_text)).setText(String.valueOf(PRICE_DEFAULT_MIN));
		((TextView) rootView.findViewById(R.id.price_max_text)).setText(String.valueOf("*MAX*"));
		((TextView) rootView.findViewById(R.id.price_min_text_2)).setText(String.valueOf(PRICE_DEFAULT_MIN));
		((TextView) rootView.findViewById(R.id.price_max_text_2)).setText("*MAX*");
		
		priceMin = PRICE_DEFAULT_MIN;
		priceMax = PRICE_DEFAULT_MAX;
		PreferencesManager.INSTANCE.edit().putInt(PRICE_MIN_SEARCH, priceMin).commit();
		PreferencesManager.INSTANCE.edit().putInt(PRICE_MAX_SEARCH, priceMax).commit();
	}

	/**
	 * With a null view the layout comes from the "catListLayout" preference, or staggered when
	 * none is stored. With a view it comes from the view's numeric tag. The chosen icon is tinted
	 * and the value saved.
	 */
	private void onViewModeSelected(@Nullable View view) {

		if (view == null) {
			layoutType = PreferencesManager.INSTANCE.read().getInt("catListLayout", AlgoliaItemsFragment.LAYOUT_TYPE_STAGGERED);
		} else {
			layoutType = Integer.valueOf(view.getTag().toString());
		}

		int colorId = R.color.light_gray;
		int selectedColor = ContextCompat.getColor(getActivity(), R.color.widget_changed_text);
		int unselectedColor = ContextCompat.getColor(getActivity(), colorId);

		ImageView listView = (ImageView)rootView.findViewById(R.id.viewmode_list);
		ImageView staggeredGridView = (ImageView)rootView.findViewById(R.id.viewmode_staggered);
		ImageView bigGridView = (ImageView)rootView.findViewById(R.id.viewmode_big);
		ImageView gridView = (ImageView)rootView.findViewById(R.id.viewmode_grid);

		// A layout value matching no case leaves the icon tints unchanged but is still saved
		// below.
		switch (layoutType) {
			case AlgoliaItemsFragment.LAYOUT_TYPE_SMALL: // list
					listView.getDrawable().setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);

					staggeredGridView.getDrawable().setColorFilter(unselectedColor, PorterDuff.Mode.SRC_ATOP);
					bigGridView.getDrawable().setColorFilter(unselectedColor, PorterDuff.Mode.SRC_ATOP);
					gridView.getDrawable().setColorFilter(unselectedColor, PorterDuff.Mode.SRC_ATOP);
				break;
			case AlgoliaItemsFragment.LAYOUT_TYPE_BIG: // big grid
					bigGridView.getDrawable().setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);

					listView.getDrawable().setColorFilter(unselectedColor, PorterDuff.Mode.SRC_ATOP);
					staggeredGridView.getDrawable().setColorFilter(unselectedColor, PorterDuff.Mode.SRC_ATOP);
					gridView.getDrawable().setColorFilter(unselectedColor, PorterDuff.Mode.SRC_ATOP);
				break;
			case AlgoliaItemsFragment.LAYOUT_TYPE_STAGGERED: // staggered grid
					staggeredGridView.getDrawable().setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);

					listView.getDrawable().setColorFilter(unselectedColor, PorterDuff.Mode.SRC_ATOP);
					bigGridView.getDrawable().setColorFilter(unselectedColor, PorterDuff.Mode.SRC_ATOP);
					gridView.getDrawable().setColorFilter(unselectedColor, PorterDuff.Mode.SRC_ATOP);
				break;
			case AlgoliaItemsFragment.LAYOUT_TYPE_GRID: // grid
					gridView.getDrawable().setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
					listView.getDrawable().setColorFilter(unselectedColor, PorterDuff.Mode.SRC_ATOP);

					bigGridView.getDrawable().setColorFilter(unselectedColor, PorterDuff.Mode.SRC_ATOP);
					staggeredGridView.getDrawable().setColorFilter(unselectedColor, PorterDuff.Mode.SRC_ATOP);
				break;
		}

		PreferencesManager.INSTANCE.edit().putInt("catListLayout", layoutType).apply();
	}

	public int getLayoutType(){
		return layoutType;
	}

	/**
	 * Returns the last where clause from setVerticalValuesData, or the empty string after a
	 * category change or reset.
	 */
	public String getVerticals() {
		return verticals;
	}

	/**
	 * Called by the pager when this page shows, so a category chosen elsewhere is reflected here.
	 */
	@Override
	public void onFragmentVisible() {
		Log.d("filters", "filters visible");
		updateTaxonomy();
	}

	/**
	 * Refreshes the label and vertical filters only when the stored taxonomy id differs from the
	 * one last seen. Any such change also clears the vertical where clause.
	 */
	private void updateTaxonomy() {

		final TextView changeCategoryText = (TextView) rootView.findViewById(R.id.layout_change_category_text);

		TaxonomiesManager taxNum = TaxonomiesManager.INSTANCE;

		int defaultTaxonomyId = getDefaultTaxonomy().getID();

		int taxNumStr = PreferencesManager.INSTANCE.read().getInt(TAXONOMY_SEARCH_ID, defaultTaxonomyId);

		// Only refresh when the selected taxonomy changed
		if(lastTaxonomyID != taxNumStr) {

			String text;

			// The taxonomy is equal to the default one
			if (taxNumStr == defaultTaxonomyId) {
				text = getString(R.string.M3DJ71);
				rootView.findViewById(R.id.filters_verticals_layout).setVisibility(View.GONE);

			// The taxonomy is the custom selection of the user
			} else {
				Taxonomy customTaxonomy = taxNum.findTaxonomy(taxNumStr);
				checkVerticalsFilters(customTaxonomy);
				// A stored id missing from TaxonomiesManager falls back to the generic label, and
				// checkVerticalsFilters hides the vertical list for null.
				text = customTaxonomy != null ? getString(customTaxonomy.getName()) : getString(R.string.M3DJ71);
			}
			changeCategoryText.setText(text);
			setVerticalsData("");
		}

		lastTaxonomyID = taxNumStr;
	}

	/**
	 * Builds a new adapter over the taxonomy's attribute holders whenever it has vertical
	 * attributes. Otherwise the vertical section is hidden and the previous adapter stays in the
	 * field.
	 */
	private void checkVerticalsFilters(Taxonomy taxonomySelected) {
		//Check verticals for this category
		if( taxonomySelected != null && taxonomySelected.hasVerticalAttributes()) {
			verticalListView = (ListView)rootView.findViewById(R.id.verticals_listview);
			verticalListView.setDividerHeight(0);
			verticalListView.setEnabled(false);

			List<VerticalAttribute.Holder> holders = taxonomySelected.getVerticalAttributeHolders();

			// The adapter shouldnt have all the options, just load the keys for the first step
			// When the user clics on one he will load more options for that filter
			adapter = new VerticalsFilterAdapter(getActivity(), holders);
			verticalListView.setAdapter(adapter);

			verticalListView.setEnabled(true);

			rootView.findViewById(R.id.filters_verticals_layout).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.filters_verticals_layout).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Keeps the where clause in the field for getVerticals and commits it under
	 * VERTICAL_FILTERS_KEY.
	 */
	private void setVerticalsData(String verticalsFilter) {
		verticals = verticalsFilter;

		SharedPreferences.Editor editor = PreferencesManager.INSTANCE.edit();

		editor.putString(VERTICAL_FILTERS_KEY, verticalsFilter);
		editor.commit();
	}


    /**
     * One row per vertical attribute holder. Tapping a row opens the selector that fits the
     * attribute's filter type, and each row's text shows the values chosen so far.
     */
    private class VerticalsFilterAdapter extends BaseAdapter {

		private final Context context;
		private final List<VerticalAttribute.Holder> list;

		public VerticalsFilterAdapter(Context context, List<VerticalAttribute.Holder> list){
			super();

			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public VerticalAttribute.Holder getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			// Recycled rows are reused, so every branch below resets the selection text rather
			// than leaving old text behind.
			if (view == null) {
				LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = mInflater.inflate(R.layout.vertical_filter_row, null);
			}

			VerticalAttribute.Holder holder = this.list.get(position);

			TextView rowtext = (TextView)view.findViewById(R.id.row_textview);

			rowtext.setText(holder.getAttribute().getLocale());

			List<VerticalValue> selectedValues = holder.getSelectedValues();

			if (selectedValues != null && !selectedValues.isEmpty()) {

				((TextView) view.findViewById(R.id.row_selection_text))
						.setText(getJoinValuesString(selectedValues));

			} else {
				((TextView) view.findViewById(R.id.row_selection_text))
						.setText("");
			}

			// The listener is set on every bind so a recycled row opens the holder at its current
			// position.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openSelector(VerticalsFilterAdapter.this.getItem(position));
				}
			});

			return view;
		}

        /**
         * Joins the localized value names with ", ". Example: values A, B, C give "A, B, C", and
         * an empty list gives "".
         */
        private String getJoinValuesString(List<VerticalValue> selectedValues) {

			StringBuilder valuesBuilder = new StringBuilder();

			Iterator<VerticalValue> iterator = selectedValues.iterator();

			if (iterator.hasNext()) {
				valuesBuilder.append(iterator.next().getLocale());
				while (iterator.hasNext()) {
					valuesBuilder.append(", ");
					valuesBuilder.append(iterator.next().getLocale());
				}
			}

			return valuesBuilder.toString();
		}

		/**
		 * "numeric" and "free-text" attributes use the input activity, "range" uses the range
		 * activity, and every other type uses the list selector. Each activity receives the
		 * attribute under its own extra key.
		 */
		private void openSelector(VerticalAttribute.Holder holder) {
			selectedAttribute = holder;
			Intent intent;
			if (holder.getAttribute().getTypeFilter().equals("numeric") || holder.getAttribute().getTypeFilter().equals("free-text")) {
				intent = new Intent(context, VerticalSelectorInputActivity.class);
				intent.putExtra("attribute", holder.getAttribute());
				intent.putExtra("selector_filter", true);
				startActivityForResult(intent, VERTICAL_REQ_CODE);
			} else if (holder.getAttribute().getTypeFilter().equals("range")) {
				intent = new Intent(context, VerticalRangeSelectorActivity.class);
				intent.putExtra("vertical_attribute", holder.getAttribute());
				startActivityForResult(intent, VERTICAL_REQ_CODE);
			} else {
				intent = new Intent(context, VerticalSelectorActivity.class);
				intent.putExtra("vertical attribute", holder.getAttribute());
				intent.putExtra("selector_filter", true);
				startActivityForResult(intent, VERTICAL_REQ_CODE);
			}
		}

		public List<VerticalAttribute.Holder> getHolders() {
			return this.list;
		}
	}

	/**
	 * Puts the result count into the toolbar subtitle by replacing ":1" in the string resource.
	 */
	@Subscribe
	public void onNumberOfResultsChange(NumberOfResultsChangeEvent event) {

		((TextView)toolbar.findViewById(R.id.toolbar_subtitle))
				.setText(getString(R.string.MDG8DC).replace(":1", String.valueOf(event.numberOfResults)));
	}

	/**
	 * Leaving the page cancels any open panel, which drops unconfirmed edits.
	 */
	@Override
	public void onFragmentInvisible() {
		cancelOpenedPanels();
	}

	/**
	 * Returns every filter to its default. It posts FiltersChangeLocationEvent,
	 * TaxonomyChangedEvent and one filters event at the end, then shows a toast.
	 */
	private void onResetClick() {

		int colorId = R.color.widget_default_text;
		int color = ColorUtils.getColor(getContext(), colorId);
		((TextView) rootView.findViewById(R.id.layout_change_location_text)).setTextColor(color);

		SecurePreferences.Editor editor = PreferencesManager.INSTANCE.edit();

		// The location is cleared with commit before updateLocationText reads the flags back.
		editor.putBoolean("is_mock_location", false);
		editor.putString("location_description", "");
		editor.remove("first_part_address");
		editor.remove("second_part_address");
		editor.commit();
		updateLocationText();
		EventBus.getDefault().post(new FiltersChangeLocationEvent());

		// Resets default viewmode
		onViewModeSelected(null);

		// Resets default distance
		DistanceOption defaultDistance = DistanceConstants.findById(DEFAULT_RANGEID);
		// Moving the seekbar here triggers its listener, which paints the label in the changed
		// color, so the default color is applied after this call.
		setDistance(defaultDistance);

		colorId = R.color.widget_default_text;
		color = ColorUtils.getColor(getContext(), colorId);
		((TextView) rootView.findViewById(R.id.filters_distance_text)).setTextColor(color);

		colorId = R.color.widget_default_text;
		color = ColorUtils.getColor(getContext(), colorId);
		((TextView) rootView.findViewById(R.id.layout_sort_by_text)).setTextColor(color);

		// The radio is checked and persisted explicitly, since setSortData alone does not change
		// the checked button.
		RadioGroup sortGroup = (RadioGroup) rootView.findViewById(R.id.sort_radio_group);
		sortGroup.check(R.id.sort_radio_newest);
		RadioButton sortRadioButton = (RadioButton)rootView.findViewById(R.id.sort_radio_newest);

		setSortData(
				R.id.sort_radio_newest,
				sortRadioButton.getText().toString(),
				(SortCriterion) sortRadioButton.getTag()
		);

		colorId = R.color.widget_default_text;
		color = ColorUtils.getColor(getContext(), colorId);
		((TextView) rootView.findViewById(R.id.layout_posted_within_text)).setTextColor(color);

		// Posted Within por defecto
		RadioGroup postWithGroup = (RadioGroup) rootView.findViewById(R.id.posted_within_radio_group);
		postWithGroup.check(R.id.posted_within_radio_all);
		RadioButton postRadioButton = (RadioButton)rootView.findViewById(R.id.posted_within_radio_all);
		setPostedWithinData(
				R.id.posted_within_radio_all,
				postRadioButton.getText().toString(),
				(PostedWithinCriterion) postRadioButton.getTag()
		);

		// The price summary text replaces the min and max labels, matching the unbounded range
		// that setPriceSliderDefaultValues restores.
		rootView.findViewById(R.id.price_select_text).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.price_min_text).setVisibility(View.GONE);
		rootView.findViewById(R.id.price_max_text).setVisibility(View.GONE);
		rootView.findViewById(R.id.price_separator).setVisibility(View.GONE);
		setPriceSliderDefaultValues();

		colorId = R.color.widget_default_text;
		color = ColorUtils.getColor(getContext(), colorId);
		((TextView) rootView.findViewById(R.id.layout_change_category_text)).setTextColor(color);
		// Passing true notifies listeners of the category change and also hides the root
		// taxonomy's vertical list when it has none.
		setCategoryData(getDefaultTaxonomy(), true);

		setVerticalsData(VERTICAL_FILTERS_DEFAULT);
		triggerFiltersChangeEvent();

		Toast.makeText(getActivity(), getString(R.string.M077Y2), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Posts the full current filter set. Sort and posted-within come from preferences, while the
	 * rest comes from fields, so every setter must run before this.
	 */
	private void triggerFiltersChangeEvent() {

		EventBus.getDefault().post(new FiltersApplianceEvent(
				this.getQueryParams()
			,	this.getSortCriterion()
			,	this.getLayoutType()
			,	this.priceMin
			,	this.priceMax
			,	this.getPostedWithinCriterion()
			,	this.getVerticals()
		));
	}
}
