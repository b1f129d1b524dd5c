/*
 * Shows a paged grid of posts fetched from a search URL built from an optional section ID, search
 * text and page number. onCreateView inflates the layout and calls loadMainPostList, which creates
 * the shared postList and adapter, wires the scroll and click listeners, and requests page 0. Each
 * response appends its posts to postList and refreshes the adapter, and the first page also swaps
 * the loading circle for the grid. A successful activity result clears the list, takes new search
 * text from the intent and restarts at page 0.
 */
package com.ralmeto.adoosapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.DisplayAdActivity;
import com.ralmeto.adoosapp.adapters.EndlessScrollListener;
import com.ralmeto.adoosapp.adapters.MainV2PostGridAdapter;
import com.ralmeto.adoosapp.models.Post;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.HTTPRequester;
import com.ralmeto.adoosapp.sync.PostRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryAdsV2Fragment extends SwitchableFragment {
	public static final String TAG = "catAdsV2";

	public static final String TEST_ACTIVITY = "test_activity";
	public static final String TAG_SEARCH_DATA = "search_data";
	public static final String CATEGORY_SECTIONID = "category_sectionID";

	public static final int TOGGLE_GRID_SHOW = 1;
	public static final int TOGGLE_GRID_HIDE = 2;

	public CategoryAdsV2Fragment() {
		super();
	}

	private View rootView;
	private List<Post> postList;
	private GridView postListContainer;
	private MainV2PostGridAdapter postListAdapter;
	/**
	 * Passed to EndlessScrollListener when the scroll listener is built in setPostListListeners.
	 */
	private final int minimumScrollItems = 10;
	private String searchQuery;
	private int categorySectionID;

	@Override public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(R.layout.fragment_categoryadsv2, container, false);

		// Must be non-null before the first request, because getPostListRequestUrl calls
		// searchQuery.length().
		searchQuery = "";

		// Main post listview container
		postListContainer =
				(GridView) rootView
						.findViewById(R.id.mainv2_postlist_container);

		loadMainPostList();

		return rootView;
	}

	private void loadMainPostList() {

		// The adapter and every later request share this one list, so a new load replaces both
		// list and adapter together.
		postList = new ArrayList<>();

		postListAdapter = new MainV2PostGridAdapter(getActivity(), postList);
		setPostListListeners();
		postListContainer.setAdapter(postListAdapter);

		requestPosts(postListAdapter, postList, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {

			// Clearing first keeps posts from the previous search out of the new page 0 results.
			postList.clear();
			postListAdapter.notifyDataSetChanged();

			searchQuery = data.getStringExtra(TAG_SEARCH_DATA);
			requestPosts(postListAdapter, postList, 0);
		}
	}


	/**
	 * Appends each returned post to the end of postList. On error it only logs, so the list stays
	 * as it was and, for page 0, the loading circle stays visible.
	 */
	private void requestPosts( final MainV2PostGridAdapter postListAdapter, final List<Post> postList, final int page) {

		String urlPostListRequest = getPostListRequestUrl(page);
		Log.e("Post request Url",urlPostListRequest);

		PostRequest jsArrRequest =
				new PostRequest(Request.Method.GET, urlPostListRequest, new Response.Listener<List<Post>>() {
					@Override public void onResponse(List<Post> post) {

						for(Post posst : post){
							postList.add(posst);
						}

						postListAdapter.notifyDataSetChanged();
						if (page==0)
							toggleGrid(TOGGLE_GRID_SHOW);
					}
				}, new Response.ErrorListener() {
					@Override public void onErrorResponse(VolleyError error) {
						VolleyLog.d("probando", "Error: " + error.getMessage());
					}
				});
		HTTPRequester.INSTANCE.addToRequestQueue(jsArrRequest);
	}

	/**
	 * Example: section 0, page 0 and empty search give an empty map, so no filters are sent;
	 * section 5, page 2 and "bike" give SectionID=5, page=2 and Query=bike. Page 0 leaves out the
	 * page key.
	 */
	private String getPostListRequestUrl(int page) {
		Map<String, String> taxonomyQueryMap = new HashMap<>();

		// Read at request time, so setCategorySectionID only filters the first load if it is
		// called before the view is created.
		if (categorySectionID > 0)
			taxonomyQueryMap.put("SectionID", String.valueOf(categorySectionID));

		if (page > 0)
			taxonomyQueryMap.put("page", String.valueOf(page));

		if (searchQuery.length() > 0)
			taxonomyQueryMap.put("Query", searchQuery);

		return RalmetoUrls.INSTANCE.getSearchPostListUrl(taxonomyQueryMap);
	}

	private void setPostListListeners() {

		postListContainer.setOnScrollListener(new EndlessScrollListener(minimumScrollItems) {

			// The page number comes from EndlessScrollListener and goes straight into the request
			// URL.
			@Override public void onLoadMore(int page, int totalItemsCount) {
				requestPosts(postListAdapter, postList, page);
			}
		});

		postListContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				final Post post = (Post) postListAdapter.getItem(position);

				// The post's PostBaseID becomes the "postId" extra that DisplayAdActivity
				// receives.
				String postId = post.get("PostBaseID");
				openPost(postId);
			}
		});
	}

	public void openPost(String urlOrPostID) {

		Log.e("POSTID", urlOrPostID);
		Intent i = new Intent(getActivity(), DisplayAdActivity.class);
		i.putExtra("postId", urlOrPostID);

		startActivity(i);
	}

	/**
	 * Any value other than TOGGLE_GRID_SHOW hides the grid and shows the loading circle.
	 */
	private void toggleGrid(int visibility) {
		if (visibility == TOGGLE_GRID_SHOW) {
			rootView.findViewById(R.id.mainv2_loadingcircle).setVisibility(View.GONE);
			postListContainer.setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.mainv2_loadingcircle).setVisibility(View.VISIBLE);
			postListContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public String getFixedTag() {	return TAG;	}
	public void setCategorySectionID(int categorySectionID) {
		this.categorySectionID = categorySectionID;
	}

}
