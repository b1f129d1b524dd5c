/*
 * Builds a search-results screen that has no filters bar. loadView reads the activity's search
 * parameters and turns them into arguments for a new AlgoliaSearchFragment: a text filter, a
 * numeric filter string and a distance in meters. It then attaches a Parallaxer over the top bars
 * and the optional bottom bar, and swaps the fragment into the child fragment manager. It finishes
 * by calling deployToolbarConfiguration, so the toolbar always matches this state after a load.
 */
package com.ralmeto.adoosapp.homestates;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.AbstractHomeActivity;
import com.ralmeto.adoosapp.constants.DistanceConstants;
import com.ralmeto.adoosapp.fragments.AlgoliaItemsFragment;
import com.ralmeto.adoosapp.fragments.AlgoliaSearchFragment;
import com.ralmeto.adoosapp.helpers.Parallaxer;
import com.ralmeto.adoosapp.models.Taxonomy;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.ralmeto.adoosapp.utils.TaxonomiesManager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SearchListingWithoutFilters extends SearchListing {

    /**
     * A new instance is created on every loadView call. It is handed to the activity before its
     * arguments are set.
     */
    private AlgoliaSearchFragment itemsFragment;

    /**
     * Passes every argument unchanged to SearchListing.
     */
    public SearchListingWithoutFilters(AbstractHomeActivity currentActivity, HomeState state, boolean loadNewView, boolean saveToLastSearches) {
        super(currentActivity, state, loadNewView, saveToLastSearches);
    }

    @Override
    public void deployToolbarConfiguration(AbstractHomeActivity currentActivity) {
        // The filters action is hidden here, while search, title and back are shown, which matches
        // a listing with no filters bar.
        currentActivity.getToolbar().findViewById(R.id.app_logo).setVisibility(View.GONE);
        currentActivity.getToolbar().findViewById(R.id.action_chat).setVisibility(View.GONE);
        currentActivity.getToolbar().findViewById(R.id.action_search).setVisibility(View.VISIBLE);
        currentActivity.getToolbar().findViewById(R.id.action_filters).setVisibility(View.GONE);
        currentActivity.getToolbar().findViewById(R.id.toolbar_title).setVisibility(View.VISIBLE);
        currentActivity.getToolbar().findViewById(R.id.toolbar_subtitle).setVisibility(View.GONE);
        currentActivity.getToolbar().findViewById(R.id.toolbar_center_title).setVisibility(View.GONE);
        currentActivity.getToolbar().findViewById(R.id.action_following).setVisibility(View.GONE);
        currentActivity.getToolbar().findViewById(R.id.action_back).setVisibility(View.VISIBLE);

        ImageView toolbar_microphone_button = (ImageView) currentActivity.getToolbar().findViewById(R.id.toolbar_microphone_button);
        // The microphone is tinted light gray and its message is hidden.
        toolbar_microphone_button.setColorFilter(ContextCompat.getColor(currentActivity.getContext(), R.color.light_gray));
        TextView toolbar_microphone_message = (TextView) currentActivity.getToolbar().findViewById(R.id.toolbar_microphone_message);
        toolbar_microphone_message.setVisibility(View.GONE);
    }

    @Override
    public void loadView(final AbstractHomeActivity currentActivity) {

        updateSavedStatusOfCurrentSearch(currentActivity);
        currentActivity.resetViewsTranslation();

        // The activity receives the fragment before the location and distance-bubble resets and
        // before setArguments, so it can reference a fragment that has no arguments yet.
        itemsFragment = new AlgoliaSearchFragment();
        currentActivity.setItemsFragment(itemsFragment);

        itemsFragment.updateLocationDescription();
        itemsFragment.resetDistanceBubbleDistance();

        Map<String, String> searchParams = currentActivity.getSearchParams();

        Bundle bundle = new Bundle();

        // When searchParams is null, no text, numeric or distance keys are written, and the
        // fragment gets only the fixed keys set further down.
        if (searchParams != null) {
            // Results must always have at least one photo, and a taxonomy clause may be appended.
            // For example, taxonomyID "12" gives "PhotoNumber>0 AND Taxonomies=12".
            String title_query = "PhotoNumber>0";

            if (searchParams.containsKey("query")) {
                currentActivity.setQuery(searchParams.get("query"));
                bundle.putString("text_filter", searchParams.get("query"));
                currentActivity.setTitle(searchParams.get("query"));
            }

            if (searchParams.containsKey("taxonomyID")) {
                // A taxonomy ID of 0 adds no clause and leaves the title alone. A non-numeric
                // value makes Integer.valueOf throw NumberFormatException.
                if (Integer.valueOf(searchParams.get("taxonomyID")) != 0) {
                    title_query += " AND Taxonomies=" + searchParams.get("taxonomyID");
                    Taxonomy taxonomy = TaxonomiesManager.INSTANCE.findTaxonomy(Integer.valueOf(searchParams.get("taxonomyID")));

                    // If findTaxonomy returns null, the clause has already been appended but no
                    // title or subtitle changes.
                    if (taxonomy != null) {
                        // With a text query, the query stays the title and the taxonomy name
                        // becomes the subtitle. Without one, the taxonomy name becomes the title.
                        if (searchParams.containsKey("query")) {
                            currentActivity.setSubtitle(currentActivity.getContext().getResources().getString(taxonomy.getName()));
                        } else {
                            currentActivity.setTitle(currentActivity.getContext().getResources().getString(taxonomy.getName()));
                        }
                    }
                }
            }

            bundle.putString("numeric_filters_query", title_query);

            // A rangeID of 1000000 is stored directly as the distance. Any other non-zero ID is
            // mapped through DistanceConstants. A missing or zero ID falls back to the saved
            // preference, which defaults to 2.
            if (searchParams.containsKey("rangeID") && Integer.valueOf(searchParams.get("rangeID")) != 0) {
                if (Integer.valueOf(searchParams.get("rangeID")) == 1000000) {
                    bundle.putInt("distance_filters", 1000000);
                } else {
                    bundle.putInt("distance_filters", DistanceConstants.findById(Integer.valueOf(searchParams.get("rangeID"))).getDistanceInMeters());
                }
            } else {
                bundle.putInt("distance_filters", DistanceConstants.findById(PreferencesManager.INSTANCE.read().getInt("rangeID", 2)).getDistanceInMeters());
            }
        }

        bundle.putBoolean("header_enabled", true);
        bundle.putBoolean("tabs_enabled", false);
        bundle.putSerializable("sort_criteria", AlgoliaItemsFragment.SortCriterion.BY_DATE_CREATED_DESC);
        bundle.putSerializable("posted_within_criteria", AlgoliaItemsFragment.PostedWithinCriterion.ALL);

        // These bounds cover the whole non-negative int range, so the default places no price
        // limit.
        bundle.putInt("bundle_price_min", 0);  // Default minimum price -> 0
        bundle.putInt("bundle_price_max", Integer.MAX_VALUE); // Default maximum price -> Integer.MAX_VALUE

        bundle.putString("bundle_vertical_filters_key","");

        itemsFragment.setArguments(bundle);
        // This state shows no filters bar, unlike other search listings.
        itemsFragment.setUseFiltersBar(false);

        // The list stays null when the host activity has no bottom_layout view.
        List<View> discobarFloatingViews = null;
        // currentActivity must also be a Fragment, or this cast throws ClassCastException.
        View discobar = ((Fragment)currentActivity).getActivity().findViewById(R.id.bottom_layout);
        if (discobar != null) {
            discobarFloatingViews = Arrays.asList(discobar);
        }

        // Parallaxer receives the toolbar, the location bar and the facets layout as top views,
        // plus the optional bottom bar.
        Parallaxer parallaxer = new Parallaxer(
                ((Fragment)currentActivity).getActivity(),
                Arrays.asList(
                        ((Fragment)currentActivity).getView().findViewById(R.id.toolbar_container),
                        ((Fragment)currentActivity).getView().findViewById(R.id.location_bar_layout),
                        currentActivity.getFacetsLayout()
                ),
                3,
                discobarFloatingViews,
                1);

        itemsFragment.setParallaxer(parallaxer);

        // The simple class name serves as both the fragment tag and the back-stack name. The top
        // child back-stack entry is popped before the new fragment is added, so repeated loads do
        // not pile up entries.
        String tag_fragment = itemsFragment.getClass().getSimpleName();

        ((Fragment)currentActivity).getChildFragmentManager().popBackStack();

        ((Fragment)currentActivity).getChildFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_right)
                .add(R.id.main_frame_container, itemsFragment, tag_fragment)
                .addToBackStack(tag_fragment)
                .commit();

        // Some layouts have no presearch view, so the null check avoids a crash.
        if (currentActivity.getPresearchLayout() != null)
            currentActivity.getPresearchLayout().setVisibility(View.GONE);

        // The toolbar is configured last, after the fragment transaction is committed.
        deployToolbarConfiguration(currentActivity);
    }
}
