/*
 * Shows one collection of items in a grid. The collection id comes from the fragment arguments,
 * and a single GET request fetches the collection. The parsed result sets the activity title,
 * fills the inherited post list and puts placeholder items at its front. The inner adapter draws
 * the featured placeholder as a banner with the collection image and description. It reads the
 * currentCollection field that the response handler stores, so the banner has data only after the
 * request has completed.
 */
package com.ralmeto.adoosapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.MainV3PostGridAdapter;
import com.ralmeto.adoosapp.adapters.PostGridWithDistanceAdapter;
import com.ralmeto.adoosapp.models.RalmetoItem;
import com.ralmeto.adoosapp.models.Collection;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.ralmeto.adoosapp.utils.GeolocationManager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class CollectionsFragment extends ParallaxItemsFragment {

    public static final String BUNDLE_COLLECTION_ID = "collection_id";

    /**
     * Set from each successful response and null before the first one; the adapter's banner
     * binding reads it.
     */
    private Collection currentCollection;
    /**
     * Fallback id, used both as the initial value and as the default when the argument bundle
     * lacks BUNDLE_COLLECTION_ID.
     */
    private int collectionId = 13;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turns off the blank header placeholder, so the response handler inserts only the
		// featured placeholder unless headerEnabled is changed later.
		headerEnabled = false;
        collectionId = getArguments().getInt(BUNDLE_COLLECTION_ID, 13);
	}

    @Override
    protected CollectionsSearchAdapter getAdapter(){
        return new CollectionsSearchAdapter(CollectionsFragment.this, postList, postListContainer, R.layout.grid_header_search_label, featured);
    }

	@Override
	protected String getPostListRequestUrl(int offsetToLoad) {
		// Coordinates are added only when a location is known; otherwise the URL is built from
		// whatever queryParams already holds.
		if (GeolocationManager.INSTANCE.getActualLocation() != null) {
			queryParams.put("latitude", String.valueOf(GeolocationManager.INSTANCE.getActualLocation().getLatitude()));
			queryParams.put("longitude", String.valueOf(GeolocationManager.INSTANCE.getActualLocation().getLongitude()));
		}
		
		return RalmetoUrls.INSTANCE.loadParams(RalmetoUrls.INSTANCE.getCollectionsUrl(collectionId), queryParams);
	}

	@Override
	protected void requestPosts(final MainV3PostGridAdapter postListAdapter, final List<RalmetoItem> postList, final int offsetToLoad) {
		// A hidden fragment that should not load by default gets an empty list and has its loading
		// indicators cleared, with no request sent.
		if (dontRequestByDefault && ! isVisible()) {
			Log.e("CollectionsList", "dontRequestByDefault && !this.isVisible()");
			postList.clear();
			rootView.findViewById(R.id.mainv2_loadingcircle).setVisibility(View.GONE);
			swipeContainer.setRefreshing(false);
			return;
		}

		// Only offset 0 is requested, since the whole collection arrives in one response; calls
		// with a higher offset only log.
		if ( offsetToLoad == 0 ){

            onViewStateRestored(null);
			String getUrl = getPostListRequestUrl(offsetToLoad);

			Log.e("Post request Url", getUrl);

			new RequestBuilder(Request.Method.GET, getUrl, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {

					Gson serializer = new Gson();
					JsonParser parser = new JsonParser();

                    currentCollection = serializer.fromJson(parser.parse(response.toString()), Collection.class);

                    if ( getActivity() != null && currentCollection.getName() != null ) {
                        getActivity().setTitle(currentCollection.getName());
                    }
					
					addItemsToPostList(currentCollection.getItems(), offsetToLoad);

                    // Checking the first item keeps the placeholders from being inserted twice.
                    // Both inserts go to index 0, so with headerEnabled and featured both true and
                    // items [A, B] the list becomes [featured, header, A, B].
                    if ( postList.size() > 0 && ! postList.get(0).isDummyItem() ) {
                        Log.e("Parallaxscroll", "insertando header en posición 0");
                        //adding empty items as headers
                        RalmetoItem dummyItem = new RalmetoItem();
                        dummyItem.setAsDummy();

                        if (headerEnabled)
                            postList.add(0, dummyItem);

                        if (featured){
                            // Adding empty feature card view
                            RalmetoItem featuredCard = new RalmetoItem();
                            featuredCard.setAsDummy();

                            postList.add(0, featuredCard);
                        }
                    }
					
					toggleGrid(1);
					postListAdapter.notifyDataSetChanged();
					checkItemListIsEmpty();
					// With offset 0 this equals minimumScrollItems, and the else branch above
					// ignores any request for that offset.
					nextOffsetToLoad = offsetToLoad + minimumScrollItems;
					swipeContainer.setRefreshing(false);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					onRequestError(error);
				}
			}).enqueue();
			
		} else {
			Log.e("CollectionsList", "dont request more");
		}
	}

    public Collection getCurrentCollection() {
        return currentCollection;
    }

    public class CollectionsSearchAdapter extends PostGridWithDistanceAdapter {

        public CollectionsSearchAdapter(Fragment pFragment, List<RalmetoItem> postList, RecyclerView postListContainer, Integer layoutHeaderId, Boolean isFeatured) {
            super(pFragment, postList, postListContainer, layoutHeaderId, isFeatured);
            featuredHeader = LayoutInflater.from(pFragment.getActivity()).inflate(R.layout.collections_header, postListContainer, false);

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int payloadPosition) {
            // View type 0 with featured set is the banner placeholder; every other position is
            // bound by the parent adapter.
            if ( featured && getItemViewType(payloadPosition) == 0) {

                if ( getActivity() != null ) {
                    getActivity().setTitle(currentCollection.getName());
                }

                ImageLoader.getInstance().displayImage(getCurrentCollection().getPhotoBannerMobile(),
                        (ImageView) viewHolder.itemView.findViewById(R.id.photo_collection));

                ((TextView)viewHolder.itemView.findViewById(R.id.text_collection)).setText(getCurrentCollection().getDescription());
            }else{
                super.onBindViewHolder(viewHolder, payloadPosition);
            }
        }
    };
	
}
