/*
 * Fetches the user's liked items from the server and shows them in a one-column RecyclerView grid
 * with a pull-to-refresh spinner. requestMyLikes sends the request when the device is online and
 * the user is logged in, or shows an empty list when logged out. After a response or an error,
 * setRecyclerView rebuilds the layout manager, adapter and scroll listener from mLikes. The
 * BUNDLE_TABS_ENABLED argument, read in onCreate, decides whether two header views are passed to
 * the adapter.
 */
package com.ralmeto.adoosapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.MyLikesAdapter;
import com.ralmeto.adoosapp.adapters.UILPauseOnScrollListener;
import com.ralmeto.adoosapp.events.LoggingEvent;
import com.ralmeto.adoosapp.models.Like;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.InternetConnectionManager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLikesFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener {
	public static final String TAG = "MyLikesFragment";

	private View mRootView;
	private RecyclerView mRecyclerView;
	private List<Like> mLikes = new ArrayList<Like>();
	private GridLayoutManager mLayoutManager;
	private MyLikesAdapter mAdapter;
	private SwipeRefreshLayout swipeContainer;
	protected RecyclerView.ItemDecoration itemsDecoration;
	public static final String BUNDLE_TABS_ENABLED = "tabs_enabled";
	private boolean tabsEnabled = false;
	private boolean isPendingListUpdate = false;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if(bundle != null){
			// With no arguments, or without the key, tabsEnabled stays false and the adapter gets
			// no header views.
			tabsEnabled = bundle.getBoolean(BUNDLE_TABS_ENABLED,false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_mylikes, container, false);
		swipeContainer = (SwipeRefreshLayout) mRootView
				.findViewById(R.id.swipe_refresh);
		swipeContainer.setOnRefreshListener(this);
		swipeContainer.setColorSchemeResources(R.color.theme_dark);
		// The spinner starts 50 px from the top and comes to rest at 300 px, without scaling.
		swipeContainer.setProgressViewOffset(false, 50, 300);

		// Only sends the request here. The RecyclerView is built later, when the response, the
		// error or the logged-out branch calls setRecyclerView.
		requestMyLikes();

		return mRootView;
	}

	private void requestMyLikes() {

		// With no connection this method does nothing, not even stopping the spinner; onRefresh
		// stops it in that case.
		if(InternetConnectionManager.INSTANCE.isThereConnection()) {
            if (RalmetoLoginManager.INSTANCE.isUserLogged()) {
                swipeContainer.setRefreshing(true);
                Log.d("Refresh", "requestMyLikes - true");
                new RequestBuilder(
                        Request.Method.GET,
                        RalmetoUrls.INSTANCE.getMyLikesUrl(),
                        new MyLikesResponseListener(this),
                        new MyLikesErrorListener(this)
                ).enqueue();
            } else {
                // Fill empty like list
                mLikes = new ArrayList<Like>();
                // The list is rebuilt before the spinner is stopped, so a logged-out user sees an
                // empty grid.
                setRecyclerView();
                swipeContainer.setRefreshing(false);
			}
		}
	}

	private void setRecyclerView() {
		if (getActivity() != null) {

			mRecyclerView = (RecyclerView) mRootView
					.findViewById(R.id.my_likes_recycler_view);
			// A new one-column layout manager and a new adapter are created on every call,
			// replacing the previous ones.
			mLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 1);
			mRecyclerView.setLayoutManager(mLayoutManager);
			mAdapter = getAdapter();
			mRecyclerView.setAdapter(mAdapter);
			mRecyclerView.setHasFixedSize(true);
			setScrollListeners();
		}
	}

	private void setScrollListeners() {
		// Clearing first keeps repeated setRecyclerView calls from piling up duplicate scroll
		// listeners.
		mRecyclerView.clearOnScrollListeners();
		mRecyclerView.addOnScrollListener(new UILPauseOnScrollListener(ImageLoader.getInstance(), false, true));
	}

	private MyLikesAdapter getAdapter() {
		MyLikesAdapter adapter;
		if (tabsEnabled) {
			// Both headers are inflated with the RecyclerView as parent to get its layout params,
			// but they are not attached to it. The LinkedList copy makes the fixed-size
			// Arrays.asList result modifiable.
			LinkedList<View> tabs  = new LinkedList<View>(Arrays.asList(new View[]{
					getActivity().getLayoutInflater().inflate(R.layout.grid_header_tabs,mRecyclerView,false),
					getActivity().getLayoutInflater().inflate(R.layout.grid_toolbar_header,mRecyclerView,false)
			}));

			adapter = new MyLikesAdapter(
					getActivity(), mLikes, mRecyclerView,tabs);
		} else {
			// An empty list means the adapter shows the likes with no header views.
			adapter = new MyLikesAdapter(
					getActivity(), mLikes, mRecyclerView,new ArrayList<View>());
		}

		return adapter;
	}

	@Override
	public void onRefresh() {
		Log.d(TAG, "onRefresh");
		// The connection is checked here as well as in requestMyLikes, so that when offline the
		// spinner is still stopped.
		if (getActivity() != null) {
			if (InternetConnectionManager.INSTANCE.isThereConnection()) {
				requestMyLikes();
			} else {
				swipeContainer.setRefreshing(false);
			}
		}
	}

	@Override
	public void onDestroy() {
		if (swipeContainer != null) {
			// Stops any spinner left running by a request that is still pending when the fragment
			// is destroyed.
			swipeContainer.setRefreshing(false);
		}
		super.onDestroy();
	}

	@Subscribe
	public void onLoggingEvent(LoggingEvent loggingEvent){
		Log.d("MyLikes", "onLoggingEvent");
		// Re-runs onRefresh, which fetches from the server when the user is logged in and shows an
		// empty list when logged out.
		onRefresh();
	}

	/*----------------------   Like Request   -----------------------------*/
	private static class MyLikesResponseListener implements
			Response.Listener<JSONObject> {
		private final WeakReference<Fragment> fragmentWeakReference;

		public MyLikesResponseListener(Fragment fragment) {
			this.fragmentWeakReference = new WeakReference<Fragment>(fragment);
		}

		@Override
		public void onResponse(JSONObject response) {
			MyLikesFragment fragment =
					(MyLikesFragment) fragmentWeakReference.get();
			// A fragment that was already collected makes the response a no-op.
			if (fragment != null) {
				Type collectionType = new TypeToken<List<Like>>() {
				}.getType();
				try {
					String jsonString = response.getJSONArray("likes").toString();
					Gson gson = new Gson();
					JsonParser parser = new JsonParser();
					fragment.mLikes = gson.fromJson(parser.parse(jsonString),
							collectionType);
				} catch (JSONException e) {
					// A response without a "likes" array keeps the previous mLikes, but the grid
					// is still rebuilt and the spinner stopped.
					e.printStackTrace();
				}

				fragment.setRecyclerView();

				fragment.swipeContainer.setRefreshing(false);
			}
		}
	}

	private static class MyLikesErrorListener implements Response.ErrorListener {
		private final WeakReference<Fragment> fragmentWeakReference;

		public MyLikesErrorListener(Fragment fragment) {
			this.fragmentWeakReference = new WeakReference<>(fragment);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			MyLikesFragment fragment =
					(MyLikesFragment) fragmentWeakReference.get();
			if (fragment != null) {
				// Rebuilds the list from the current mLikes and stops the spinner.
				fragment.setRecyclerView();
				fragment.swipeContainer.setRefreshing(false);
			}
		}
	}
}
