/*
 * Non-root pre-search state that keeps the suggestion panel in step with the search text. Loading
 * shows up to three recent, distinct text searches read from preferences. onQueryChange then
 * switches between three views: the taxonomy tree for empty text, local taxonomy-scoped
 * suggestions for one or two characters, and asynchronous keyword suggestions from
 * KeywordsAlgoliaManager for three or more. In both suggestion views, addFirstResultsIfTaxonomy
 * places suggestions tied to the current taxonomyID first.
 */
package com.ralmeto.adoosapp.homestates;

import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.AbstractHomeActivity;
import com.ralmeto.adoosapp.adapters.LastSearchesAdapter;
import com.ralmeto.adoosapp.adapters.SeparatedListAdapter;
import com.ralmeto.adoosapp.adapters.TaxonomiesMultilevelListAdapter;
import com.ralmeto.adoosapp.interfaces.OnTaxonomySelectedListener;
import com.ralmeto.adoosapp.models.Taxonomy;
import com.ralmeto.adoosapp.utils.KeywordsAlgoliaManager;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.ralmeto.adoosapp.utils.TaxonomiesManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.openrnd.multilevellistview.MultiLevelListView;

public class PreSearch2 extends HomeState {
	
	/**
	 * Replaced, not updated, on every refresh. The first value is set by loadView during the super
	 * constructor, and because the field has no initializer, that value survives.
	 */
	private SeparatedListAdapter separatedListAdapter;
	/**
	 * Latest text seen by onQueryChange, used to drop keyword responses that arrive after the text
	 * has changed.
	 */
	private String lastQueryText;
	
	public PreSearch2(AbstractHomeActivity homeActivity, HomeState state, boolean loadNewView)
	{
		super(homeActivity,state,loadNewView);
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
	
	@Override
	public boolean isRootState() {
		return false;
	}

	@Override
	public void onQueryChange(final String queryText, final AbstractHomeActivity main) {
		lastQueryText = queryText;
		if(queryText!=null&&queryText.length()!=0){
			// One or two characters: no remote request is made. The list starts empty, so it shows
			// only the taxonomy-scoped suggestions, or an empty section when no taxonomy is
			// active.
			if(queryText!=null&&queryText.length()<3){
				main.getPresearchLayout().findViewById(R.id.main_recent_searches_listview).setVisibility(View.VISIBLE);
				main.getPresearchLayout().findViewById(R.id.main_taxonomies_multilevel_listview).setVisibility(View.GONE);
				List<Map<String, String>> list = new ArrayList<>();
				addFirstResultsIfTaxonomy(list,queryText,main);
				ListView myListView = (ListView) main.getPresearchLayout().findViewById(R.id.main_recent_searches_listview);
				separatedListAdapter = new SeparatedListAdapter(main.getContext());
				separatedListAdapter.addSection("You may be looking for*", new LastSearchesAdapter(main, list));
				myListView.setAdapter(separatedListAdapter);
			} else{
				// For three or more characters the request is asynchronous, and its callback
				// rebuilds the panel itself.
				KeywordsAlgoliaManager.getInstance().requestKeywords(queryText, new KeywordsAlgoliaManager.KeywordsResult() {
					@Override
					public void onCompletedResult(List<Map<String, String>> result) {
						// Stale-response check: typing "cam" then "came" sets lastQueryText to
						// "came", so a late reply for "cam" is ignored.
						if (!queryText.equals(lastQueryText))
							return;
						main.getPresearchLayout().findViewById(R.id.main_recent_searches_listview).setVisibility(View.VISIBLE);
						main.getPresearchLayout().findViewById(R.id.main_taxonomies_multilevel_listview).setVisibility(View.GONE);
						addFirstResultsIfTaxonomy(result,queryText,main );
						ListView myListView = (ListView) main.getPresearchLayout().findViewById(R.id.main_recent_searches_listview);
						separatedListAdapter = new SeparatedListAdapter(main.getContext());
						separatedListAdapter.addSection("You may be looking for*", new LastSearchesAdapter(main, result));
						myListView.setAdapter(separatedListAdapter);

					}
				});
			}
		} else{
			// Empty or null text: if the host has no search params, the panel is left unchanged.
			Map<String, String> params = main.getSearchParams();
			if (params != null) {
				main.getPresearchLayout().findViewById(R.id.main_recent_searches_listview).setVisibility(View.GONE);
				main.getPresearchLayout().findViewById(R.id.main_taxonomies_multilevel_listview).setVisibility(View.VISIBLE);
				MultiLevelListView taxonomies = (MultiLevelListView) main.getPresearchLayout().findViewById(R.id.main_taxonomies_multilevel_listview);
				TaxonomiesMultilevelListAdapter ml = new TaxonomiesMultilevelListAdapter(((Fragment)main).getActivity(), 20);
				taxonomies.setAdapter(ml);
				ml.setOnTaxonomySelectedListener(new OnTaxonomySelectedListener() {
					@Override
					public void run(Integer integer) {
						HashMap<String, String> searchParams = new HashMap<String, String>();
						searchParams.put("taxonomyID", String.valueOf(integer));
						main.startSearch(searchParams,true, false);
					}
				});
				List<Taxonomy> taxonomiesList = new ArrayList<>();
				if (params.get("taxonomyID") != null) {

					// taxonomyID must parse as an integer, or parseInt throws
					// NumberFormatException. A found taxonomy with children adds a header cell
					// with its name, followed by its children, ahead of the general header and the
					// full taxonomy list; otherwise only those last two are shown.
					Taxonomy taxonomy = TaxonomiesManager.INSTANCE.findTaxonomy(Integer.parseInt(params.get("taxonomyID")));
					if (taxonomy != null) {
						if (taxonomy.hasChildren()) {
							taxonomiesList.add(new Taxonomy(main.getContext().getString(taxonomy.getName())));// agregamos la primera celda con el nombre de la taxonomía
							taxonomiesList.addAll(taxonomy.getChildren());
						}
					}
				}
				taxonomiesList.add(new Taxonomy(main.getContext().getString(R.string.MH5Q6O)));
				taxonomiesList.addAll(TaxonomiesManager.INSTANCE.getTaxonomies()); // obtengo todas las taxonomías

				ml.setDataItems(taxonomiesList);
			}
		}
	}

	/**
	 * When the host's params name a known taxonomy, inserts at the front of result one query for
	 * the current taxonomy and one for each of its ancestors, then a taxonomy-free query unless
	 * the top ancestor has ID 1. An empty queryText falls back to the params' query, and if that
	 * is empty too, nothing is added. Example: query "bike" with taxonomy 7 under 3 under root 1
	 * inserts (bike,7), (bike,3), (bike,1) at positions 0 to 2. If 3 is the root instead, the
	 * third entry is bike with no taxonomyID.
	 */
	private void addFirstResultsIfTaxonomy(List<Map<String, String>> result, String queryText, AbstractHomeActivity main ) {
		Map<String,String> regularSearchParams =  main.getSearchParams();
		if (regularSearchParams != null) {
			if (regularSearchParams.get("taxonomyID") != null) {

				Taxonomy taxonomy = TaxonomiesManager.INSTANCE.findTaxonomy(Integer.parseInt(regularSearchParams.get("taxonomyID")));
				if (taxonomy != null) {
					if (queryText == null || queryText.isEmpty()) {
						queryText = regularSearchParams.get("query");
						if(queryText == null || queryText.isEmpty())
							return;
					}
					Map<String, String> searchParams = new ArrayMap<>();
					searchParams.put("query", queryText);
					searchParams.put("taxonomyID", String.valueOf(taxonomy.getID()));
					result.add(0, searchParams);

					// pos tracks the next insertion point, so ancestors follow child first, ahead
					// of any remote results already in the list.
					int pos = 1;
					while (taxonomy.hasFather()) {
						taxonomy = taxonomy.getFather();
						Map<String, String> newSearchParams = new ArrayMap<>();
						newSearchParams.put("query", queryText);
						newSearchParams.put("taxonomyID", String.valueOf(taxonomy.getID()));
						result.add(pos, newSearchParams);
						pos = pos + 1;
					}
					if (taxonomy.getID() != 1) { // búsqueda sin taxonomía, salvo si la raíz ya es la taxonomía 1
						searchParams = new ArrayMap<>();
						searchParams.put("query", queryText);
						result.add(pos, searchParams);
					}

				}
			}
		}
	}

	/**
	 * Also hides the taxonomy tree. Entries are read from the "lastSearches" JSON, which defaults
	 * to an empty array, and walked from the last stored entry backwards until three are kept.
	 */
	private void updateRecentSearchesView(final AbstractHomeActivity main) {
		ListView lastSearches = (ListView)main.getPresearchLayout().findViewById(R.id.main_recent_searches_listview);
		lastSearches.setVisibility(View.VISIBLE);
		main.getPresearchLayout().findViewById(R.id.main_taxonomies_multilevel_listview).setVisibility(View.GONE);
		Type listMapType = new TypeToken<List<Map<String, String>>>() {
		}.getType();
		Gson gson = new Gson();
		String json = PreferencesManager.INSTANCE.read().getString(
				"lastSearches", "[]");
		List<Map<String, String>> lastSearchesListComplete = gson.fromJson(
				json, listMapType);//obtengo el arrayList almacenado en json
		List<Map<String, String>> lastSearchesList = new ArrayList<>();
		List<Map<String,String>> allSingleSearches = new ArrayList<>();
		int i = lastSearchesListComplete.size()-1;
		while (i>=0 && lastSearchesList.size()<3){ //condición hardcoded que lastSearchesList tenga menos de tres elementos
			boolean inArray = false;
			// Duplicates are found by map equality against every entry already seen, including
			// entries skipped for an empty query.
			for (Map<String, String> singleSearch:allSingleSearches){
				if (singleSearch.equals(lastSearchesListComplete.get(i))) //si ya está en el array lo marco
					inArray = true;
			}
			if (inArray == false) { // búsqueda no repetida
				allSingleSearches.add(lastSearchesListComplete.get(i));
				// Example: stored [A, C, B, C], with B lacking a query, yields C then A. B is
				// remembered but not shown, and the earlier C is skipped as a repeat.
				if (!TextUtils.isEmpty(lastSearchesListComplete.get(i).get("query"))) //si no es una búsqueda categoría, solo por overtag
					lastSearchesList.add(lastSearchesListComplete.get(i)); // se agrega una busqueda al listado
			}
			i = i-1;
		}
		separatedListAdapter = new SeparatedListAdapter(main.getContext());
		// With no qualifying searches, the adapter is still set but has no section, so the list
		// shows nothing.
		if(lastSearchesList.size()>0)
			separatedListAdapter.addSection(main.getContext().getResources().getString(R.string.MZCBF6), new LastSearchesAdapter(main, lastSearchesList));
		
		lastSearches.setAdapter(separatedListAdapter);
	}


}
