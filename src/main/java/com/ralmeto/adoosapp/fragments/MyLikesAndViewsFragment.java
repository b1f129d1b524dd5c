/*
 * Shows two sections in one ListView. The first holds liked items, fetched from the server and
 * cached as JSON in preferences under LIKES_CACHE. The second holds up to 50 recently viewed items
 * read from the Firebase path /user-itemViewed/<numeric user id>/. onCreateView attaches a
 * Firebase child listener, loads the cached likes and then calls onRefresh, which requests both
 * lists; each result rebuilds the whole adapter in setMultiList. mLikesVersion is bumped before
 * each cache read and each other write to mLikes, so a cache read that finishes late cannot
 * overwrite fresher likes.
 */
package com.ralmeto.adoosapp.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.MyLikesListAdapter;
import com.ralmeto.adoosapp.adapters.MyViewsAdapter;
import com.ralmeto.adoosapp.adapters.SeparatedListAdapter;
import com.ralmeto.adoosapp.events.NewMyLikesEvent;
import com.ralmeto.adoosapp.models.RalmetoItem;
import com.ralmeto.adoosapp.models.Item;
import com.ralmeto.adoosapp.models.Like;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.InternetConnectionManager;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLikesAndViewsFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener {
	public static final String LIKES_CACHE = "LikesCache";
	private View mRootView;
	private ListView listView;
	private List<Like> mLikes;
	private List<Item> itemsViews;
	private SwipeRefreshLayout swipeContainer;
	private DatabaseReference myRef;
	private SeparatedListAdapter adapter;
	private ChildEventListener mViewsListener;
	private int mLikesVersion;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_mylikes_and_views,
				container, false);

		setupFirebase();

		swipeContainer = (SwipeRefreshLayout) mRootView
				.findViewById(R.id.swipeContainer);
		swipeContainer.setOnRefreshListener(this);
		swipeContainer.setColorSchemeResources(R.color.theme_dark);

		checkLikesCache();

		onRefresh();

		return mRootView;
	}

	private void checkLikesCache(){
		// Reads off the main thread; the result is applied on the main thread unless newer likes
		// were set in the meantime.
		final int version = ++mLikesVersion;
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				String likesCache = PreferencesManager.INSTANCE
						.read()
						.getString(
								LIKES_CACHE,
								null);
				if (likesCache != null) {
					try {
						// The TypeToken keeps the generic List<Like> type, which Gson needs to
						// build Like objects rather than plain maps.
						Type collectionType = new TypeToken<List<Like>>() {
						}.getType();
						Gson gson = new Gson();
						JsonParser parser = new JsonParser();
						final List<Like> cachedLikes = gson.fromJson(parser.parse(likesCache),
								collectionType);
						// setMultiList replaces the ListView adapter, so the parsed list is handed
						// to the main looper before it is applied.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								if (version == mLikesVersion) {
									mLikes = cachedLikes;
									setMultiList();
								}
							}
						});
					} catch (JsonSyntaxException syntaxException) {
						// A malformed cache is only logged, so mLikes keeps whatever it held
						// before.
						syntaxException.printStackTrace();
					}
				}
			}
		});
	}

	private void setupFirebase() {
		myRef = FirebaseDatabase.getInstance().getReference(
				"/user-itemViewed/"
						+ RalmetoLoginManager.INSTANCE
						.getUserNumericID() + "/");
		// Firebase calls onChildAdded once for each existing child when the listener attaches, so
		// each of those calls also starts requestMyViews.
		myRef.addChildEventListener(mViewsListener = new ChildEventListener() {

			@Override
			public void onChildAdded(DataSnapshot dataSnapshot, String s) {
				requestMyViews();
			}

			@Override
			public void onChildChanged(DataSnapshot dataSnapshot, String s) {
				requestMyViews();
			}

			@Override
			public void onChildRemoved(DataSnapshot dataSnapshot) {

			}

			@Override
			public void onChildMoved(DataSnapshot dataSnapshot, String s) {

			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		});

	}

	@Override
	public void onDestroyView() {
		// setupFirebase runs on every onCreateView. Removing the listener here keeps a single live
		// listener per view and stops callbacks once the view is gone.
		if (myRef != null && mViewsListener != null) {
			myRef.removeEventListener(mViewsListener);
		}
		super.onDestroyView();
	}

	private void requestMyLikes() {
		// With no connection nothing happens here, and mLikes keeps its cached value.
		if(InternetConnectionManager.INSTANCE.isThereConnection()) {
			if (RalmetoLoginManager.INSTANCE.isUserLogged()) {
				new RequestBuilder(
						Request.Method.GET,
						RalmetoUrls.INSTANCE.getMyLikesUrl(),
						new MyLikesResponseListener(this),
						new MyLikesErrorListener()
				).enqueue();
			} else {
				// Fill empty like list
				mLikesVersion++;
				// Because the version was bumped just before, a cache read still in flight cannot
				// restore likes after this empty list is set.
				mLikes = new ArrayList<Like>();
				setMultiList();
			}
		}
	}

	private void setMultiList() {
		if (getActivity() != null) {

			// A new adapter is built on every call, with the likes section added before the viewed
			// section.
			adapter = new SeparatedListAdapter(getActivity());

			if (mLikes != null && !mLikes.isEmpty()) {
				adapter.addSection(
						"",
						new MyLikesListAdapter(getActivity(),
								mLikes));
			}

			// Viewed items appear only when likes are missing or number at most 10. For example,
			// 10 likes show both sections, while 11 likes show only the likes.
			if ((mLikes != null && mLikes.size() <= 10)
					|| mLikes == null) {
				if (itemsViews != null && !itemsViews.isEmpty()) {
					adapter.addSection(
							"Recently Viewed*",
							new MyViewsAdapter(getActivity(),
									itemsViews));
				}
			}

			// runOnUiThread runs the block at once when already on the UI thread and posts it
			// otherwise.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					listView = (ListView) mRootView
							.findViewById(R.id.listview);
					listView.setAdapter(adapter);
				}
			});

		}

	}

	@Override
	public void onRefresh() {
		// The spinner is turned off by the Firebase views callbacks or by the likes response
		// listener.
		swipeContainer.setRefreshing(true);
		requestMyLikes();
		requestMyViews();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLikesUpdateEvent(NewMyLikesEvent myLikesEvent) {
		// Reloads likes from the preferences cache, not from the server.
		checkLikesCache();
	}

	private void requestMyViews() {
		if(myRef != null) {
			// limitToLast(50) on the viewDate ordering keeps the 50 entries with the highest
			// viewDate, and the snapshot delivers them in ascending order.
			myRef.limitToLast(50).orderByChild("viewDate").addListenerForSingleValueEvent(new ValueEventListener() {
				@Override
				public void onDataChange(DataSnapshot dataSnapshot) {
					itemsViews = new ArrayList<Item>();
					for (DataSnapshot child : dataSnapshot.getChildren()) {
						Item item;
						try {
							// A child that cannot be converted to RalmetoItem is skipped, and the
							// rest still load.
							item = child.getValue(RalmetoItem.class);
							// Inserting at index 0 reverses the ascending order, so the latest
							// viewDate comes first.
							itemsViews.add(0, item);
						} catch (DatabaseException exception) {
							exception.printStackTrace();
						}
					}
					setMultiList();
					swipeContainer.setRefreshing(false);
				}

				@Override
				public void onCancelled(DatabaseError databaseError) {
					swipeContainer.setRefreshing(false);
				}
			});
		}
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
			// The weak reference lets the fragment be collected while a request is pending; a null
			// result means the response is dropped.
			MyLikesAndViewsFragment fragment =
					(MyLikesAndViewsFragment) fragmentWeakReference.get();
			if (fragment != null) {
				Type collectionType = new TypeToken<List<Like>>() {
				}.getType();
				try {
					String jsonString = response.getJSONArray("likes").toString();
					// The raw array is stored before it is parsed, so the next checkLikesCache
					// reads exactly the same data.
					PreferencesManager.INSTANCE
							.edit()
							.putString(LIKES_CACHE, jsonString)
							.apply();
					Gson gson = new Gson();
					JsonParser parser = new JsonParser();
					// The version is bumped before the assignment, so any cache read still running
					// is discarded.
					fragment.mLikesVersion++;
					fragment.mLikes = gson.fromJson(parser.parse(jsonString),
							collectionType);
				} catch (JSONException e) {
					// A response without a "likes" array leaves mLikes unchanged, but the list is
					// still rebuilt and the spinner stopped below.
					e.printStackTrace();
				}

				fragment.setMultiList();
				fragment.swipeContainer.setRefreshing(false);
			}
		}
	}

	private static class MyLikesErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {

		}

	}
}
