/*
 * Backs a RecyclerView of search results in which position 0 is a header block, entries that are
 * AdmobItem instances become native ad cards, and every other entry becomes a large card with a
 * swipeable photo gallery, title, price, location and date. getItemViewType picks the kind,
 * onCreateViewHolder builds the matching holder, and onBindViewHolder fills in only the post
 * cards. Binding a card hooks up gallery taps, arrow clicks and page changes, which all go through
 * showArrows for arrow visibility and openPost for opening the post. The showFacets flag, changed
 * through setShowFacets, decides whether the facets header is placed in the shared header
 * container.
 */
package com.ralmeto.adoosapp.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.helpers.GlideApp;
import com.ralmeto.adoosapp.interfaces.ItemListAdapter;
import com.ralmeto.adoosapp.interfaces.ItemsFragment;
import com.ralmeto.adoosapp.models.AdmobItem;
import com.ralmeto.adoosapp.models.AlgoliaItem;
import com.ralmeto.adoosapp.viewholders.CatListPostViewHolder;
import com.ralmeto.adoosapp.viewholders.PostViewHolder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.List;

public class SearchlistLinearBigAdapter extends PeekAndPopPostAdapter implements ItemListAdapter {
    /**
     * View-type codes returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder; the three values must stay distinct.
     */
    private final int VIEW_TYPE_HEADER = 0;
    private final int VIEW_TYPE_ITEM = 1;
    private final int ITEM_VIEW_TYPE_ITEM_ADMOB = 2;

    private Fragment fragment;
    /**
     * Header views supplied by the caller; they are reparented into headersContainerLayout rather
     * than inflated here.
     */
    private List<View> headers;

    private RecyclerView postListContainer;
    /**
     * One container made in the constructor and handed to every header holder, so the header views
     * keep a single parent.
     */
    private LinearLayout headersContainerLayout;
    private boolean showFacets;

    public SearchlistLinearBigAdapter(Fragment fragment, RecyclerView postListContainer, List<AlgoliaItem> postList, List<View> headerViews) {
        super(fragment, postList, postListContainer, headerViews);
        this.postList = postList;
        this.headers = headerViews;
        this.postListContainer = postListContainer;
        this.fragment = fragment;

        // Inflated with attachToRoot false, so the container gets the RecyclerView's layout params
        // but is not added to it; the RecyclerView attaches it later as the header holder's item
        // view.
        LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
        View headersContainerLayoutView = inflater.inflate(
                R.layout.headers_container_layout, postListContainer, false);
        this.headersContainerLayout = (LinearLayout) headersContainerLayoutView.findViewById(R.id.headers_container_layout);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder  = null;

            // The header branch also needs a non-null header list; with null headers a header-type
            // request falls through to the post-card branch.
            if (viewType == this.VIEW_TYPE_HEADER && headers != null) {
                // Re-attach every header to the shared container; the facets header only when facets are shown
                for (View header: headers) {
                    if (header.getId() == R.id.facets_header && ! showFacets) {
                        continue;
                    }
                    // addView throws if the child already has a parent, so each header is first
                    // removed from this container in case an earlier header holder already placed
                    // it there.
                    this.headersContainerLayout.removeView(header);
                    this.headersContainerLayout.addView(header);
                }
                viewHolder = new PostViewHolder(this.headersContainerLayout);
            } else if (viewType == ITEM_VIEW_TYPE_ITEM_ADMOB) {
                viewHolder = new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.gridview_admob_ad, parent, false)) {};
                // Each ad holder starts its own ad request once, when it is created, not on every
                // bind.
                NativeExpressAdView adView = (NativeExpressAdView) viewHolder.itemView.findViewById(R.id.adView);
                AdmobItem.loadAd(adView);
            } else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.catlist_big_gridview, parent, false);

                viewHolder = new CatListPostViewHolder(view);
            }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header, so postList element 0 is counted by getItemCount but
        // never shown as a card.
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        }
        else if (postList.get(position) instanceof AdmobItem) {
            return ITEM_VIEW_TYPE_ITEM_ADMOB;
        }
        else {
            return VIEW_TYPE_ITEM;
        }
    }

    /**
     * Preload the image using a Glide Request at an offset for smooth View scrolling.
     */
    private void preloadNextPicture(int position) {
        int offset = 15;
        // With 30 items, binding position 3 preloads index 18, while binding position 20 targets
        // 35, which is past the last index 29, so nothing is preloaded.
        int targetPosition = position + offset;

        if (targetPosition > (postList.size() - 1)) {
            // Outside of postList dataSet
            return;
        }

        AlgoliaItem item = postList.get(targetPosition);

        // Uses the same URL and ALL disk-cache strategy as the bind in onBindViewHolder, so the
        // later load for that card can be served from the cache.
        GlideApp.with(fragment.getActivity())
                .load(item.getLesserPictureUrl())
                .dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .preload();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Header and ad holders need no binding, so only post cards are filled in here.
        if (getItemViewType(position) == VIEW_TYPE_ITEM) {
            super.onBindViewHolder(holder, position);

            AlgoliaItem item = postList.get(position);
            final CatListPostViewHolder viewHolder = (CatListPostViewHolder) holder;

            if (viewHolder.getPicture() != null) {
                GlideApp.with(fragment.getActivity())
                        .load(item.getLesserPictureUrl())
                        .dontTransform()
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL) // caches original and transformed images;
                        // RESOURCE option caches the transformed resource only;
                        // .NONE option uses no cache; DATA caches the original image only
                .placeholder(R.drawable.placeholder_light_gray)
                .priority(Priority.IMMEDIATE)
                .into(viewHolder.getPicture());
            }

            // For smooth scolling, preload the next picture in the list
            preloadNextPicture(position);

            final ViewPager gallery = viewHolder.getGallery();

            if (gallery != null) {
                // A new pager adapter is built on every bind because the holder may be recycled
                // from a card with different photos.
                CategoryItemImagesPagerAdapter categoryItemImagesPagerAdapter = new CategoryItemImagesPagerAdapter(fragment.getActivity(), item.getPhotos());
                gallery.setAdapter(categoryItemImagesPagerAdapter);
                // The listener captures the bind-time position and holder, so a confirmed single
                // tap opens the post that was bound here.
                class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent event) {
                        openPost(position, holder);
                        return true;
                    }
                }
                final GestureDetectorCompat tapGestureDetector = new GestureDetectorCompat(fragment.getActivity(), new TapGestureListener());

                gallery.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // handle tap event without overriding viewpager swipe (onScroll) gesture controller
                        tapGestureDetector.onTouchEvent(event);
                        // false = the event is not consumed here
                        return false;
                    }
                });

                // Recycled holders keep their ViewPager, so old listeners are cleared before
                // adding one; otherwise each rebind would add another listener.
                gallery.clearOnPageChangeListeners();
                gallery.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        // The count is read from the pager's current adapter at selection time,
                        // not captured at bind time.
                        int numberOfItems = gallery.getAdapter().getCount();

                        showArrows(viewHolder, position, numberOfItems);
                    }
                });
            }

            String title = item.getTitle();
            if (viewHolder.getTitle() != null) {
                // A null or empty title hides the view so it takes no space, and a later bind with
                // a title makes it visible again.
                if (title == null || title.length() == 0) {
                    viewHolder.getTitle().setVisibility(View.GONE);
                } else {
                    viewHolder.getTitle().setVisibility(View.VISIBLE);
                    viewHolder.getTitle().setText(title);
                }
            }

            viewHolder.getPrice().setText(item.getFormattedPrice());

            String distance = item.getFormattedDistanceToMe();
            // An empty distance adds nothing, and a value such as "2 km" becomes " (2 km)" after
            // the location name.
            if(distance.isEmpty()){distance="";}else{distance=" ("+distance+")";};
            viewHolder.getLocation().setText(getShortLocationName(item.getLocationName())+distance);


            viewHolder.getDate().setText(item.getFormattedDate());

            // Sets a first arrow state from the photo count; setItemViewListeners then calls
            // showArrows to match the gallery's current page.
            if (gallery.getAdapter().getCount() > 1) {
                viewHolder.getSwipeArrowPrevious().setVisibility(View.VISIBLE);
                viewHolder.getSwipeArrowNext().setVisibility(View.VISIBLE);
            } else {
                viewHolder.getSwipeArrowPrevious().setVisibility(View.GONE);
                viewHolder.getSwipeArrowNext().setVisibility(View.GONE);
            }

            setItemViewListeners(viewHolder);
        }
    }

    @Override
    public int getItemCount() {
        return postList.size();
    }

    /**
     * Parts are split on commas without trimming: "A" stays "A", "A, B" gives "A", and "A, B, C"
     * gives "A" plus " · " plus " B", i.e. "A ·  B" with two spaces.
     */
    private String getShortLocationName(String longName){
        String[] longNameParts=longName.split(",");
        if(longNameParts.length>=2){
            if(longNameParts.length==2){
                longName=longNameParts[0];
            }else{
                longName=longNameParts[0] + " \u00b7 " +longNameParts[1];
            }
        };
        return  longName;
    }

    /**
     * Wires item clicks and arrow clicks for a bound card and sets the arrows for the gallery's
     * current page; it depends on onBindViewHolder having already set the gallery adapter.
     */
    private void setItemViewListeners(final CatListPostViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is looked up at click time instead of being captured, so it follows
                // items that have moved since binding; a detached view yields -1, which openPost
                // catches as an out-of-range index.
                int position = postListContainer.getChildLayoutPosition(view);
                openPost(position, holder);
            }
        });

        final ViewPager gallery = holder.getGallery();

        // Captured once per bind and reused by both arrow listeners; a rebind sets new listeners
        // with the new count.
        final int totalItems = gallery.getAdapter().getCount();

        showArrows(holder, gallery.getCurrentItem(), totalItems);

         holder.getSwipeArrowNext().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentPos = gallery.getCurrentItem();

                // With 3 photos on page 1 the pager moves to page 2, and showArrows then hides the
                // next arrow because 2 is the last page.
                if (currentPos < totalItems - 1) {
                    gallery.setCurrentItem(currentPos + 1);
                    showArrows(holder, currentPos + 1, totalItems);
                }
            }
        });

         holder.getSwipeArrowPrevious().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentPos = gallery.getCurrentItem();

                // On page 0 nothing happens, so the index never goes below zero.
                if (currentPos > 0) {
                    gallery.setCurrentItem(currentPos - 1);
                    showArrows(holder, currentPos - 1, totalItems);
                }
            }
        });
    }

    private void showArrows(CatListPostViewHolder holder, int position, int numItems) {
        // With zero or one photo, both arrows are hidden whatever the position.
        if (numItems <= 1) {
            // No swipe arrows
            holder.getSwipeArrowPrevious().setVisibility(View.GONE);
            holder.getSwipeArrowNext().setVisibility(View.GONE);
        } else {
            // At least 2 items
            if (position == 0) {
                // Show next arrow only
                holder.getSwipeArrowPrevious().setVisibility(View.GONE);
                holder.getSwipeArrowNext().setVisibility(View.VISIBLE);
            } else if (position == numItems - 1) {
                // Show previous arrow only
                holder.getSwipeArrowPrevious().setVisibility(View.VISIBLE);
                holder.getSwipeArrowNext().setVisibility(View.GONE);
            } else {
                // Show both arrows
                holder.getSwipeArrowPrevious().setVisibility(View.VISIBLE);
                holder.getSwipeArrowNext().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Expects a post-card holder whose gallery adapter is a CategoryItemImagesPagerAdapter and a
     * fragment that implements ItemsFragment; the preview image is handed over together with the
     * item.
     */
    private void openPost(int position, RecyclerView.ViewHolder holder) {
        try {
            // An empty list skips the call, and an out-of-range position such as -1 throws
            // IndexOutOfBoundsException, which is caught and only logged.
            if (! postList.isEmpty()) {
                ImageView previewImageView = ((CategoryItemImagesPagerAdapter) ((CatListPostViewHolder) holder).getGallery().getAdapter()).getPreviewImageView();

                ((ItemsFragment) fragment).openPost(postList.get(position), previewImageView);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setShowFacets(boolean showFacets) {
        // Rebinds only when the flag actually changes, so setting the same value twice costs
        // nothing.
        if (this.showFacets != showFacets) {
            this.showFacets = showFacets;

            notifyDataSetChanged();
        }
    }
}
