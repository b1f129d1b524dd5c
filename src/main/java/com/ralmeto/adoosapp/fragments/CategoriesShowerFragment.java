package com.ralmeto.adoosapp.fragments;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.CategoriesShowerAdapter;
import com.ralmeto.adoosapp.events.FiltersChangeLocationEvent;
import com.ralmeto.adoosapp.events.MostVisitedCategoriesUpdatedEvent;
import com.ralmeto.adoosapp.helpers.Parallaxer;
import com.ralmeto.adoosapp.models.AlgoliaItem;
import com.ralmeto.adoosapp.models.Taxonomy;
import com.ralmeto.adoosapp.models.VisitedItemEntry;
import com.ralmeto.adoosapp.utils.GeolocationManager;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.ralmeto.adoosapp.utils.TaxonomiesManager;
import com.ralmeto.adoosapp.views.BottomOffsetDecoration;
import com.algolia.search.saas.AbstractQuery;
import com.algolia.search.saas.AlgoliaException;
import com.algolia.search.saas.Client;
import com.algolia.search.saas.CompletionHandler;
import com.algolia.search.saas.Index;
import com.algolia.search.saas.IndexQuery;
import com.algolia.search.saas.Query;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.like.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Muestra al usuario una lista con sugerencias de categorías para buscar, y le permite acceder a ellas.
 */
public class CategoriesShowerFragment extends BaseFragment
		implements SwipeRefreshLayout.OnRefreshListener {

	public final static String PREF_PREVIEW_PICS = "previewPics";

	public static final int MAX_PREVIEWS = 5;

	private Client algoliaClient;
	private Index algoliaIndex;

	private View rootView;

	private RecyclerView catList;

	private SwipeRefreshLayout swipeContainer;

	@Nullable
	private Parallaxer parallaxer;

	private boolean mostVisitedCategoriesUpdated = false;


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		algoliaClient = new Client(
				"YOUR_ALGOLIA_APP_ID", "YOUR_ALGOLIA_API_KEY");
		algoliaIndex = algoliaClient.getIndex("ads");
		algoliaIndex.enableSearchCache();
	}


	@Nullable
	@Override
	public View onCreateView(
			LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(R.layout.fragment_categories_shower, container, false);

		// Inicializar lista (recyclerview)
		catList = (RecyclerView) rootView.findViewById(R.id.catlist_container);
		catList.setHasFixedSize(true);
		// 150dp of bottom space, converted to pixels for the current screen density.
		catList.addItemDecoration(
				new BottomOffsetDecoration(
						(int) Utils.dipToPixels(getActivity(), 150)));

		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		catList.setLayoutManager(llm);

		catList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				onListScrolled(dy);
			}
		});

		// SWIPE TO REFRESH
		swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
		swipeContainer.setOnRefreshListener(this);
		swipeContainer.setColorSchemeResources(R.color.theme_dark);
		// OJO, ESTO NO ES EN dp sino en pixels.
		swipeContainer.setProgressViewOffset(false, 55, 200);

		loadTaxonomies();

		return rootView;
	}

	public void setParallaxer(Parallaxer parallaxer) {
		this.parallaxer = parallaxer;
	}

	public Parallaxer getParallaxer() {
		return parallaxer;
	}

	private void loadTaxonomies() {
		List<Query> queries = getQueries();	// Por query (por título)

		List<Taxonomy> taxonomies = getTaxonomies();	// Por taxonomía

		showTaxonomies(taxonomies);

        getPreviewPictures(taxonomies, queries);
	}

	private void showTaxonomies(List<Taxonomy> list) {
		String taxIDS = "";
		for (Taxonomy tax : list) {
			// getName() is a string resource ID. This method only logs the resolved names.
			taxIDS=taxIDS.concat(getString(tax.getName())+" - ");
		}
		Log.d(getClass().getName(),"TAXONOMIES = "+taxIDS);
	}

	/**
	 * Results depend on location, so the whole list is rebuilt when the location filter changes.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onChangeLocationEvent(FiltersChangeLocationEvent event) {
		loadTaxonomies();
	}

	private List<Taxonomy> getMainTaxonomies() {
		return TaxonomiesManager.INSTANCE.getTaxonomies();
	}

	/**
	 * Devuelve las taxonomías principales, con las más visitadas por el usuario al principio.
	 *
	 * @return La lista de taxonomías a mostrar.
	 */
	private List<Taxonomy> getTaxonomies() {

		// This local 3 shadows the field MAX_PREVIEWS (5). It caps how many most-visited
		// taxonomies move to the top, not how many pictures are fetched.
		final int MAX_PREVIEWS = 3;

		final List<Taxonomy> taxonomy = getMainTaxonomies();

		// The 10 most recent entries choose one favourite. The whole history then fills the
		// remaining places and skips the ones already chosen. If the recent window yields 1, the
		// full history is asked for 3 - 1 = 2 more. If it yields 0, it is asked for 3.
		final List<Taxonomy> mostSearchedTaxonomies = getMostSearchedTaxonomies(10, 1, Collections.<Taxonomy>emptyList());
		// Completa con las más visitadas de todo el historial
		List<Taxonomy> mostSearched01 = getMostSearchedTaxonomies(0,(MAX_PREVIEWS-mostSearchedTaxonomies.size()), mostSearchedTaxonomies);
		for (Taxonomy a02 : mostSearched01)
			if (!containsTaxonomy(mostSearchedTaxonomies,a02))
				mostSearchedTaxonomies.add(a02);

		// Iterator.remove and addAll(0, ...) change the list from getMainTaxonomies in place, so
		// that list must be mutable. Favourites are removed and re-inserted in front so that none
		// appears twice.
		Iterator<Taxonomy> taxIterator = taxonomy.iterator();
		while (taxIterator.hasNext()) {
			Taxonomy t = taxIterator.next();
			if (mostSearchedTaxonomies.contains(t))
				taxIterator.remove();
		}
		taxonomy.addAll(0, mostSearchedTaxonomies);

		return taxonomy;
	}

	/**
	 * Compares by ID, not equals(). A null candidate is never reported as contained.
	 */
	private boolean containsTaxonomy(List<Taxonomy> lista, Taxonomy tax) {
		if (tax != null) {
			for (Taxonomy t : lista)
				if (t != null && t.getID().equals(tax.getID()))
					return true;
		}
		return false;
	}

	private List<Query> getQueries() {
		final List<Query> mostSearch = getMostSearchedQueries(10, 1, Collections.<Query>emptyList());
		// Same two-step ranking as getTaxonomies: one pick from the last 10 entries, topped up to
		// 3 from the whole history.
		final List<Query> mostSearched01 = getMostSearchedQueries(0,3-mostSearch.size(), mostSearch);
		for (Query a01 : mostSearched01)
			if (!mostSearch.contains(a01))
				mostSearch.add(a01);
		return mostSearch;
	}

	/**
	 * Cuenta las búsquedas por query en el historial del usuario y devuelve las más repetidas.
	 *
	 * @param historySize cantidad de entradas recientes a considerar; 0 o menos para todo el historial.
	 * @param maxMostSearched cantidad máxima de queries a devolver.
	 * @param ignore queries a excluir.
	 * @return Las queries más buscadas, de mayor a menor.
	 */
	private List<Query> getMostSearchedQueries(int historySize, int maxMostSearched, List<Query> ignore) {
		final String visitedItemsJson =
				PreferencesManager.INSTANCE.read().getString("visitedItems", "");

		List<VisitedItemEntry> result;
		List<Query> returnList;
		if (TextUtils.isEmpty(visitedItemsJson)) { // The User has not searched yet
			return new ArrayList<>();
		} else {
			Type listType = new TypeToken<LinkedList<VisitedItemEntry>>() {}.getType();
			result = new Gson().fromJson(visitedItemsJson, listType);
			// Keeps only the newest historySize entries. With 25 entries and historySize 10 that
			// is indices 15 to 24. Math.max covers histories shorter than the window.
			List<VisitedItemEntry> historylist = (historySize > 0)?result.subList(Math.max(0, result.size() - historySize), result.size()):result;

			Map<Query, Integer> history = new HashMap<>();
			for (VisitedItemEntry e : historylist) {
				if (e.isFromQuery()) {
					if (!history.containsKey(e.asQuery()))
						history.put(e.asQuery(), 1);
					else
						history.put(e.asQuery(), history.get(e.asQuery()) + 1);
				}
			}
			Log.d(getClass().getSimpleName(), history.toString());

			returnList = new ArrayList<>();
			// Repeated maximum search, one pick per round. Each winner is removed so the next
			// round finds the runner-up. The max starts at -1, so any count of 1 or more
			// qualifies. Ties follow HashMap iteration order, which is unspecified.
			for (int i=0;i<maxMostSearched;i++) {
				int max = -1; Query q = null;
				for (Map.Entry<Query,Integer> entry : history.entrySet())
					if (entry.getValue() > max && !ignore.contains(entry.getKey())) {
						max = entry.getValue();
						q = entry.getKey();
					}
				if (q!=null) {
					returnList.add(q);
					history.remove(q);
				}
			}
			Log.d(getClass().getSimpleName(), "Queries - categorías más buscadas: "+returnList.toString());

			return returnList;
		}
	}


	/**
	 * Realiza una llamada múltiple a Algolia y, con los resultados, actualiza la interfaz
	 * mediante {@link #onPicturesReady}.
	 */
	private void getPreviewPictures(final List<Taxonomy> taxonomies, final List<Query> queries) {

		// Cargo imágenes en blanco que luego se reemplazarán con las correctas.
		final List<List<String>> previewPictures =
				new ArrayList<>(Collections.nCopies(taxonomies.size()+queries.size(),
						Arrays.asList("")));

		// Consulta múltiple a Algolia: primero las queries, luego las taxonomías
		List<IndexQuery> multiQuery = new ArrayList<>();
		for (int i=0;i<queries.size();i++) {
			IndexQuery q = new IndexQuery(algoliaIndex, getQuery(queries.get(i)));
			multiQuery.add(q);
		}
		for (int i=0;i<taxonomies.size();i++) {
			IndexQuery q = new IndexQuery(algoliaIndex, getQuery(taxonomies.get(i).getID()));
			multiQuery.add(q);
		}

		algoliaClient.multipleQueriesAsync(multiQuery, Client.MultipleQueriesStrategy.NONE,
				new CompletionHandler() {
					@Override public void requestCompleted(JSONObject content, AlgoliaException error) {

						// On error the list is shown with the blank preview pictures, which also
						// hides the loading circle and stops the refresh indicator.
						if (error != null) {
							error.printStackTrace();
							CategoriesShowerFragment.this.onPicturesReady(queries, taxonomies, previewPictures);
							return;
						}

						try {
							JSONArray results = content.getJSONArray("results");
							for (int i = 0; i < results.length(); i++) {
								JSONObject jObj = results.getJSONObject(i);
								// Returns null when a result cannot be parsed, and that null is
								// stored as the slot's pictures.
								List<String> previews = getPreviewPicturesForCategory(jObj);
								previewPictures.set(i, previews);
								Log.d("multi", "multi descarga");
							}
							CategoriesShowerFragment.this.onPicturesReady(queries, taxonomies, previewPictures);

						} catch (JSONException jSONException){
							jSONException.printStackTrace();
						}
					}});
	}

	private void onPicturesReady(
			List<Query> queries,
			List<Taxonomy> taxonomies,
			List<List<String>> previewPictures) {

		try {
			// Null when the activity is gone or finishing, which leaves the list without an
			// adapter.
			RecyclerView.Adapter adapter = getAdapter(queries, taxonomies, previewPictures);

			catList.setAdapter(adapter);
			rootView.findViewById(R.id.loading_circle).setVisibility(View.GONE);

			// SWIPE TO REFRESH
			swipeContainer.setRefreshing(false);

			// Imágenes de vista previa indexadas por query o por ID de taxonomía
			Map<String, List<String>> picsCache = new HashMap<>();
			for (int i=0;i<queries.size();i++) {
				picsCache.put(queries.get(i).toString(), previewPictures.get(i));
			}
			for (int i=0;i<taxonomies.size();i++) {
				picsCache.put(String.valueOf(taxonomies.get(i).getID()), previewPictures.get(queries.size()+i));
			}

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			// An index mismatch between the lists also resets the stored preview pictures to an
			// empty JSON object.
			PreferencesManager.INSTANCE.edit().putString(CategoriesShowerFragment.PREF_PREVIEW_PICS, "{}").apply();
		} catch (ConcurrentModificationException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	private void removeEmptyTaxonomies(
			List<Taxonomy> taxonomies,
			List<List<String>> previewPictures) {

		for (int i=0; i<taxonomies.size(); i++)
			if (previewPictures.get(i) == null || previewPictures.get(i).isEmpty()) {
				taxonomies.remove(i);
				previewPictures.remove(i);
			}
	}

	private RecyclerView.Adapter getAdapter(
			List<Query> queries,
			List<Taxonomy> taxonomies,
			List<List<String>> previewPictures) {

		RecyclerView.Adapter adapter = null;

		if (getActivity()!=null && !getActivity().isFinishing()) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			List<View> viewlist = Arrays.asList(
					inflater.inflate(R.layout.grid_toolbar_header, catList, false));

			adapter = new CategoriesShowerAdapter(
					(AppCompatActivity) getActivity(), queries, taxonomies, previewPictures,
					new LinkedList<>(viewlist), catList);
		}
		return adapter;
	}

	/**
	 * Obtiene las URI's de las imágenes de los resultados ("hits") de una búsqueda.
	 * @return Una lista con las URI's de las imágenes, o null si no se pudo leer la respuesta.
	 */
	private List<String> getPreviewPicturesForCategory(JSONObject hits) {

		JsonObject hitsJSONObject;
		JsonParser jParser = new JsonParser();
		try {
			hitsJSONObject = (JsonObject) jParser.parse(hits.toString());
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		}
		JsonArray results = hitsJSONObject.getAsJsonArray("hits");

		List<AlgoliaItem> resultsList;
		Type listType = new TypeToken<List<AlgoliaItem>>() {}.getType();
		resultsList = new Gson().fromJson(results, listType);
		List<String> previewPictures = new ArrayList<>();

		for (AlgoliaItem algoliaItem: resultsList)
			previewPictures.add(algoliaItem.getEvenLesserPictureUrl());

		return previewPictures;
	}


	/**
	 * Genera la query de Algolia para los anuncios con fotos de una taxonomía, cerca de la ubicación actual.
	 *
	 * @param taxId: un int con el id de la categoría.
	 * @return La Query de la búsqueda.
	 */
	protected Query getQuery(int taxId) {

		// Matches ads with at least one photo whose taxonomy is any of the four levels.
		// hitsPerPage MAX_PREVIEWS caps each category at 5 preview pictures.
		Query q = new Query()
				.setHitsPerPage(MAX_PREVIEWS)
				.setPage(0)
				.setFilters("PhotoNumber > 0 AND (TaxonomyID1 = " + taxId +
						" OR TaxonomyID2 = "+taxId+" OR TaxonomyID3 = "+taxId +" OR TaxonomyID4 = "+taxId+")");

		// Location precedence: a mock location only when the preference is set and one exists,
		// then the device location, then Algolia's IP-based geolocation.
		boolean isMockLocation = PreferencesManager.INSTANCE.read().getBoolean("is_mock_location", false);

		if (isMockLocation && GeolocationManager.INSTANCE.getMockLocation() != null) {
			Location mockLocation = GeolocationManager.INSTANCE.getMockLocation();
			double lat = mockLocation.getLatitude();
			double lng = mockLocation.getLongitude();
			q.setAroundLatLng(new AbstractQuery.LatLng(lat, lng));
		} else if (GeolocationManager.INSTANCE.getActualLocation() != null) {
			Location actualLocation = GeolocationManager.INSTANCE.getActualLocation();
			double lat = actualLocation.getLatitude();
			double lng = actualLocation.getLongitude();
			q.setAroundLatLng(new AbstractQuery.LatLng(lat, lng));
		} else {
			q.setAroundLatLngViaIP(true);
		}

		// Algolia radius and precision are in meters: a 5000 km search radius, with distances
		// grouped in 100 km bands for ranking.
		q.setAroundRadius(5000000)
				.setAroundPrecision(100000);

		return q;

	}

	/**
	 * Completa una query de texto para buscar anuncios con fotos por título, cerca de la ubicación actual.
	 * @param q: La query de texto a completar.
	 * @return La misma Query.
	 */
	protected Query getQuery(Query q) {

		// Modifies and returns the same Query object, so the history queries passed in carry these
		// settings afterwards.
		q.setHitsPerPage(MAX_PREVIEWS)
				.setPage(0)
				.setFilters("PhotoNumber > 0")
				.setRestrictSearchableAttributes("Title");

		boolean isMockLocation = PreferencesManager.INSTANCE.read().getBoolean("is_mock_location", false);

		if (isMockLocation && GeolocationManager.INSTANCE.getMockLocation() != null) {
			Location mockLocation = GeolocationManager.INSTANCE.getMockLocation();
			double lat = mockLocation.getLatitude();
			double lng = mockLocation.getLongitude();
			q.setAroundLatLng(new AbstractQuery.LatLng(lat, lng));
		} else if (GeolocationManager.INSTANCE.getActualLocation() != null) {
			Location actualLocation = GeolocationManager.INSTANCE.getActualLocation();
			double lat = actualLocation.getLatitude();
			double lng = actualLocation.getLongitude();
			q.setAroundLatLng(new AbstractQuery.LatLng(lat, lng));
		} else {
			q.setAroundLatLngViaIP(true);
		}

		q.setAroundRadius(5000000)
				.setAroundPrecision(100000);

		return q;

	}

	private void onListScrolled(int dy) {
		if (parallaxer != null)
			parallaxer.parallax(dy);
	}

	/**
	 * Cuenta las visitas por taxonomía en el historial del usuario y devuelve las más repetidas.
	 *
	 * @param historySize cantidad de entradas recientes a considerar; 0 o menos para todo el historial.
	 * @param maxMostSearched cantidad máxima de taxonomías a devolver.
	 * @param ignore taxonomías a excluir.
	 * @return Las taxonomías más visitadas, de mayor a menor.
	 */
	private List<Taxonomy> getMostSearchedTaxonomies(
			int historySize, int maxMostSearched, List<Taxonomy> ignore) {

		Map<Integer, Integer> history;

		final String visitedItemsJson =
				PreferencesManager.INSTANCE.read().getString("visitedItems", "");

		List<VisitedItemEntry> result;
		if (TextUtils.isEmpty(visitedItemsJson)) { // The User has not searched yet
			return new ArrayList<>();
		} else {
			Type listType = new TypeToken<LinkedList<VisitedItemEntry>>() {}.getType();
			result = new Gson().fromJson(visitedItemsJson, listType);
			List<VisitedItemEntry> historylist = (historySize > 0)?result.subList(Math.max(0, result.size() - historySize), result.size()):result;

			// TaxonomyID -> cantidad de visitas
			history = new HashMap<>();
			for (VisitedItemEntry e : historylist) {
				if (!e.isFromQuery()){
					if (!history.containsKey(e.getTaxonomyID()))
						history.put(e.getTaxonomyID(), 1);
					else
						history.put(e.getTaxonomyID(), history.get(e.getTaxonomyID()) + 1);
				}
			}
			Log.d(getClass().getSimpleName(), history.toString());

			List<Integer> mostSearchedRanked = new ArrayList<>();
			// Same selection as in getMostSearchedQueries. Ignored taxonomies are matched by
			// resolving each ID through findTaxonomy and using List.contains.
			for (int i=0;i<maxMostSearched;i++) {
				int max = -1; Integer q = null;
				for (Map.Entry<Integer,Integer> entry : history.entrySet()) {
					if (entry.getValue() > max
							&& !ignore.contains(TaxonomiesManager.INSTANCE.findTaxonomy(entry.getKey()))) {
						max = entry.getValue();
						q = entry.getKey();
					}
				}
				if (q!=null){
					mostSearchedRanked.add(q);
					history.remove(q);
				}
			}

			Log.d(getClass().getSimpleName(), " Taxonomies - categorías más buscadas: "+mostSearchedRanked.toString());

			// IDs are resolved in rank order, so the returned list stays ordered from most to
			// least visited.
			List<Taxonomy> taxonomies = new ArrayList<>();
			for (Integer id : mostSearchedRanked)
				taxonomies.add(TaxonomiesManager.INSTANCE.findTaxonomy(id));

			return taxonomies;
		}
	}

	/**
	 * The flag is cleared once the asynchronous load has started, not when it finishes.
	 */
	public void reloadIfChanged() {
		if (mostVisitedCategoriesUpdated) {
			loadTaxonomies();
			mostVisitedCategoriesUpdated = false;
		}
	}

	/**
	 * Only records the change. The reload waits until reloadIfChanged is called.
	 */
	@Subscribe
	public void onEvent(MostVisitedCategoriesUpdatedEvent e) {
		mostVisitedCategoriesUpdated = true;
	}


	// SWIPE TO REFRESH
	@Override public void onRefresh() {
		loadTaxonomies();
	}
}
