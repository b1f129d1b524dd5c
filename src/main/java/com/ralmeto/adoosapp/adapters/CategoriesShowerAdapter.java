/*
 * Builds the main screen's list: one header row holding caller-supplied views, then one row per
 * search query, then one row per category, each with a title and a strip of preview thumbnails.
 * Positions map as 0 = header, 1..queries.size()-1 = queries (the copied list has a blank query at
 * index 0), and the rest = taxonomies offset by queries.size(). previewPictures is read at
 * position - 1 across both groups. Taps and right swipes on a row open its query or category, and
 * left swipes open social search, all through the host activity, which must be a MainActivity.
 */
package com.ralmeto.adoosapp.adapters;

import android.graphics.Bitmap;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.MainActivity;
import com.ralmeto.adoosapp.models.Taxonomy;
import com.ralmeto.adoosapp.utils.GestureUtils;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.ralmeto.adoosapp.viewholders.CategoryPreviewViewHolder;
import com.algolia.search.saas.Query;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class CategoriesShowerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final int HEADERS_CONTAINER_LAYOUT_RESOURCE = R.layout.headers_container_layout;
	/**
	 * View types: header only at position 0, query for the next queries.size()-1 rows, category
	 * for the rest.
	 */
	private static final int VIEW_TYPE_HEADER = 0;
	private static final int VIEW_TYPE_CATEGORY = 1;
	private static final int VIEW_TYPE_QUERY = 2;
	public static final String PREF_ENABLE_HSCROLL = "enableHorizontalScroll";
	
	private List<Taxonomy> taxonomies;
	private List<Query> queries;
	/**
	 * One URL list per non-header row, in the order queries then taxonomies; the caller's list
	 * itself is held, so changes made outside show up here.
	 */
	private List<List<String>> previewPictures;
	private List<View> headers;
	/**
	 * A single container is reused for the header row; the header views are moved into it each
	 * time a header holder is created.
	 */
	private LinearLayout headersContainerLayout;
	private AppCompatActivity activity;

	public CategoriesShowerAdapter(AppCompatActivity activity, final List<Query> queries, final List<Taxonomy> taxonomyList, 
			final List<List<String>> previewPictures, final List<View> headers, RecyclerView postListContainer){
		this.activity = activity;
		// Both lists are copied, so inserting the blank query leaves the caller's list unchanged.
		this.queries = new ArrayList<Query>(queries);
		this.taxonomies = new ArrayList<Taxonomy>(taxonomyList);
		this.previewPictures = previewPictures;
		this.headers = headers;
		// The blank Query is inserted into the adapter's copy. It makes queries.get(position)
		// line up with adapter positions and counts the header row in getItemCount.
		this.queries.add(0, new Query());
		
		// Inflated once with the RecyclerView as parent for layout params but not attached; only
		// the inner headers_container_layout view is kept.
		headersContainerLayout = (LinearLayout)LayoutInflater.from(activity).inflate(HEADERS_CONTAINER_LAYOUT_RESOURCE, postListContainer, false).findViewById(R.id.headers_container_layout);
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		RecyclerView.ViewHolder vh;
	    View v = null;

        // If headers is null, the header type falls through and a category preview cell is
        // inflated; onBindViewHolder returns early for position 0, so that cell stays unbound.
        if(viewType == VIEW_TYPE_HEADER && this.headers != null){
        	for(View header:this.headers) {
        		// removeView first detaches a header that is already in this container, because
        		// addView rejects a view that still has a parent; this lets the header holder be
        		// created more than once.
        		headersContainerLayout.removeView(header);
        		headersContainerLayout.addView(header);
        	}
        	// The same container instance becomes the itemView of every header holder created.
        	return vh = new RecyclerView.ViewHolder(headersContainerLayout) { };
        } 
    	
    	v = LayoutInflater.from(parent.getContext())
    			.inflate(R.layout.category_preview_layout, parent, false);
    	vh = new CategoryPreviewViewHolder(v);
	    
	    return vh;
	}
	

	public int getItemViewType(int position) {
		if(position == 0) {
			return VIEW_TYPE_HEADER;
		} else if(position > 0 && position < queries.size()) {
			return VIEW_TYPE_QUERY;
		}
		
		return VIEW_TYPE_CATEGORY;
	}
	
	/**
	 * Binds query and category rows and skips the header. previewPictures.get(position - 1) pairs
	 * row 1 with the first URL list. A row with null or at most two URLs is hidden; otherwise it
	 * is unhidden and filled, so 3 URLs show three thumbs and hide two.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		//headers
		if (getItemViewType(position) == VIEW_TYPE_HEADER){
			// The header needs no binding; its content was fixed when the holder was created.
			return;
		}
		
		//category or query
		List<String> urlPictures = previewPictures.get(position - 1);

		//if the pictures are missing then just hide the layout
		if (urlPictures != null && urlPictures.size() > 2 ) {
			((CategoryPreviewViewHolder) holder).unhideLayout();
		
			//Query
			if (getItemViewType(position) == VIEW_TYPE_QUERY) {

				final CategoryPreviewViewHolder viewHolder = ((CategoryPreviewViewHolder) holder);
	
				// queries.get(position) needs no offset because the blank query fills index 0.
				viewHolder.getTitle().setText(queries.get(position).getQuery());
				
				fillPicturesStrip(urlPictures, viewHolder);
				
				// Captured as final so the click and gesture listeners open the query bound here;
				// each bind installs fresh listeners, so recycled holders get the query for their
				// new row.
				final Query query = queries.get(position);
				
				viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onQuerySelected(query);
					}
				});
				
				// The strip handles its own touches here, so taps and swipes on it are read by the
				// detector instead of reaching the itemView click listener.
				HorizontalScrollView scroll = (HorizontalScrollView)viewHolder.itemView.findViewById(R.id.images_strip_scroll);
		        // A new detector and listener are built on every bind and replace the earlier
		        // touch listener on this recycled view.
		        final GestureDetector gestureDetector = new GestureDetector(activity, 
		        		new GestureDetector.OnGestureListener() {
		        	
		        	// Down time of the drag that has already triggered an action; onScroll fires
		        	// many times during one drag, and this keeps a single drag from opening its
		        	// target more than once.
		        	private long handledDownTime = -1;
		        	
		        	@Override
		        	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		        		// Later scroll events of the same touch carry the same e1 down time, so
		        		// they are ignored once one swipe has been acted on.
		        		if (e1 != null && e1.getDownTime() == handledDownTime) {
		        			return false;
		        		}
		        		// Direction thresholds come from GestureUtils; a scroll that matches
		        		// neither leaves handledDownTime unchanged, so later events of the same
		        		// drag are tested again.
		        		if (GestureUtils.isRightSwipe(e1, e2)) {
		        			handledDownTime = e1.getDownTime();
			            	onQuerySelected(query);
			            } else if (GestureUtils.isLeftSwipe(e1, e2)) {
		        			handledDownTime = e1.getDownTime();
			            	openSocialSearchActivity();
			            }
		        		return false;
		        	}
					
					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						// A tap on the strip opens the query, the same as a click on the row
						// outside the strip.
						onQuerySelected(query);
						return false;
					}
					
					@Override
					public void onShowPress(MotionEvent e) {}
					
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
						return false;
					}

					@Override
					public void onLongPress(MotionEvent e) {}
					
					@Override
					public boolean onDown(MotionEvent e) {
						// Returning false here does not stop later callbacks, because the touch
						// listener feeds every event to the detector directly.
						return false;
					}
		        });
				
		        scroll.setOnTouchListener(new View.OnTouchListener() {
		            public boolean onTouch(View v, MotionEvent event) {
		                gestureDetector.onTouchEvent(event);
		                
		                // Returning true consumes every event, so the HorizontalScrollView's own
		                // onTouchEvent never runs; touches on the strip only trigger the gesture
		                // actions above.
		                return true;
		            }
		        });
			}
			else if (getItemViewType(position) == VIEW_TYPE_CATEGORY) {
	
				final CategoryPreviewViewHolder viewHolder = (CategoryPreviewViewHolder) holder;
				// Category rows start at position queries.size(); with a copied query list of size
				// 3, position 3 maps to taxonomies[0] and position 4 to taxonomies[1].
				viewHolder.getTitle().setText(taxonomies.get(position - queries.size()).getName());
	
				fillPicturesStrip(urlPictures, viewHolder);
	
				// The id is captured so the listeners below select the category bound at this
				// position.
				final int taxonomyId = taxonomies.get(position - queries.size()).getID();
				
				viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onCategorySelected(taxonomyId);
					}
				});
				
				
				HorizontalScrollView scroll = (HorizontalScrollView)viewHolder.itemView.findViewById(R.id.images_strip_scroll);
		        final GestureDetector gestureDetector = new GestureDetector(activity, 
		        		new GestureDetector.OnGestureListener() {
		        	
		        	private long handledDownTime = -1;
		        	
		        	@Override
		        	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		        		// Same once-per-drag guard as in the query row's detector.
		        		if (e1 != null && e1.getDownTime() == handledDownTime) {
		        			return false;
		        		}
		        		if (GestureUtils.isRightSwipe(e1, e2)) {
		        			handledDownTime = e1.getDownTime();
			            	onCategorySelected(taxonomyId);
			            } else if (GestureUtils.isLeftSwipe(e1, e2)) {
		        			handledDownTime = e1.getDownTime();
			            	openSocialSearchActivity();
			            }
		        		return false;
		        	}
					
					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						onCategorySelected(taxonomyId);
						return false;
					}
					
					@Override
					public void onShowPress(MotionEvent e) {}
					
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
						return false;
					}

					@Override
					public void onLongPress(MotionEvent e) {}
					
					@Override
					public boolean onDown(MotionEvent e) {
						return false;
					}
		        });
				
		        scroll.setOnTouchListener(new View.OnTouchListener() {
		            public boolean onTouch(View v, MotionEvent event) {
		                gestureDetector.onTouchEvent(event);
		                return true;
		            }
		        });
			}
		} else {
			((CategoryPreviewViewHolder) holder).hideLayout();
		}
	}

	/**
	 * Shows one thumbnail per URL, up to the five thumb slots handled here, or the empty view when
	 * there are no URLs.
	 */
	private void fillPicturesStrip(
			List<String> urlPictures, CategoryPreviewViewHolder viewHolder) {

		int index = 0;
		try
		{
			if (urlPictures != null && !urlPictures.isEmpty()) {

				viewHolder.getEmptyView().setVisibility(View.GONE);
				viewHolder.getImagesStripScroll().setVisibility(View.VISIBLE);
				viewHolder.getArrow().setVisibility(View.VISIBLE);

				// Grey placeholder while loading, memory and disk caching, and RGB_565, which
				// stores 2 bytes per pixel instead of 4 for ARGB_8888.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholder_light_gray)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();

				for (index = 0; index < urlPictures.size(); index++){
					// Each used thumb is set visible again, because a recycled holder may have
					// hidden it for an earlier row.
					viewHolder.getThumbs().get(index).setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(urlPictures.get(index), viewHolder.getThumbs().get(index),  options);
				}

				// The loop carries on from the first unused index; 3 URLs leave thumbs 3 and 4
				// hidden.
				for (; index < 5; index++)
					viewHolder.getThumbs().get(index).setVisibility(View.GONE);

			} else {
				viewHolder.getEmptyView().setVisibility(View.VISIBLE);
				viewHolder.getImagesStripScroll().setVisibility(View.GONE);
				viewHolder.getArrow().setVisibility(View.GONE);
			}
		}
		catch(  ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			// When the strip has fewer thumb views than URLs, the stored previewPics preference is
			// reset to an empty JSON object.
			PreferencesManager.INSTANCE.edit().putString("previewPics", "{}").apply();

		}
	
	}
	
	/**
	 * This and the next two helpers cast the activity to MainActivity, so any other activity
	 * throws ClassCastException on the first tap or swipe.
	 */
	private void onCategorySelected(int taxonomyId) {
		((MainActivity)activity).onCategorySelected(taxonomyId);
	}
	
	private void onQuerySelected(Query query) {
		((MainActivity)activity).onQuerySelected(query);
	}
	
	private void openSocialSearchActivity() {
		((MainActivity)activity).startSocialSearchActivity();
	}
	
	@Override
	public int getItemCount() {
		// The blank query counts as the header row: 2 caller queries and 5 taxonomies give 3 + 5 =
		// 8 rows.
		return queries.size() + taxonomies.size();
	}
}
