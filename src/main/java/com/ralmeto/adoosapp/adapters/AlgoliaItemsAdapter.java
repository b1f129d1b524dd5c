/*
 * Feeds a staggered-grid RecyclerView from a list of AlgoliaItem entries, where each entry's flags
 * choose its row kind: camera preview, milestone, final milestone, AdMob or native ad, sell
 * banner, a full-width header at position 0, or a regular post tile. getItemViewType maps an entry
 * to a type, onCreateViewHolder inflates the matching layout, and onBindViewHolder wires clicks
 * and, for post tiles, fills picture, title, price and height through loadItemData. A tapped
 * post's id and position are saved in PreferencesManager. An AdClosedEvent from EventBus rebinds
 * the saved row, and binding the row whose id matches plays a one-time fade-in and clears the
 * saved values.
 */
package com.ralmeto.adoosapp.adapters;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.MainActivity;
import com.ralmeto.adoosapp.activities.NewPostAdActivity;
import com.ralmeto.adoosapp.events.AdClosedEvent;
import com.ralmeto.adoosapp.fragments.CameraSimpleFragment;
import com.ralmeto.adoosapp.helpers.GlideApp;
import com.ralmeto.adoosapp.interfaces.ItemListAdapter;
import com.ralmeto.adoosapp.interfaces.ItemsFragment;
import com.ralmeto.adoosapp.interfaces.ItemsFragmentContainer;
import com.ralmeto.adoosapp.models.AdmobItem;
import com.ralmeto.adoosapp.models.AlgoliaItem;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.ralmeto.adoosapp.viewholders.AltPostViewHolder;
import com.ralmeto.adoosapp.viewholders.BannerSellViewHolder;
import com.ralmeto.adoosapp.viewholders.FinalMilestoneViewHolder;
import com.ralmeto.adoosapp.viewholders.HighlightViewHolder;
import com.ralmeto.adoosapp.viewholders.MilestoneViewHolder;
import com.ralmeto.adoosapp.viewholders.NativeAdViewHolder;
import com.ralmeto.adoosapp.viewholders.PostViewHolder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * This is an adapter for the RecyclerView with staggered columns.
 * <p/>
 * It is a version of {@link PeekAndPopPostAdapter}, but these items have a title under the image.
 */
public class AlgoliaItemsAdapter extends PeekAndPopPostAdapter implements ItemListAdapter {

    protected static final int HEADERS_CONTAINER_LAYOUT_RESOURCE = R.layout.headers_container_layout;

    /**
     * View-type codes returned by getItemViewType and switched on when creating and binding
     * holders. RecyclerView recycles holders by type, so each row kind has its own value, and only
     * the header uses 0.
     */
    protected static final int ITEM_VIEW_TYPE_HEADER = 0;
    protected static final int ITEM_VIEW_TYPE_ITEM = -1;
    protected static final int ITEM_VIEW_TYPE_ITEM_HIGHLIGHT = -2;
    protected static final int ITEM_VIEW_TYPE_ITEM_AD = -6;
    protected static final int ITEM_VIEW_TYPE_BANNER_SELL = -7;
    protected static final int ITEM_VIEW_TYPE_BANNER_PROMOTE = -8;
    private static final int ITEM_VIEW_TYPE_ITEM_ADMOB = -10;
    private static final int ITEM_CAMERA_PREVIEW = -9;
    protected static final int ITEM_MILESTONE = -4;
    protected static final int ITEM_FINAL_MILESTONE = -5;
    protected RecyclerView postListContainer;
    /**
     * A single container holds the header views. It is inflated once, and the same views are moved
     * into it each time a header holder is created.
     */
    protected LinearLayout headersContainerLayout;
    protected List<View> headerViews;
    protected View milestone;

    protected Fragment currentFragment;
    /**
     * Decides whether the facets header is placed in the header container; it changes only through
     * setShowFacets.
     */
    private boolean showFacets = false;
    /**
     * A third of the screen width in pixels. It stands in for the tile width while a picture has
     * not been measured yet.
     */
    private int mViewWidth;
    private boolean mABTestShowPrice;

    public AlgoliaItemsAdapter(Fragment fragment, List<AlgoliaItem> postList,
                               RecyclerView postListContainer, @Nullable List<View> headerViews) {
        super(fragment, postList, postListContainer, headerViews);
        currentFragment = fragment;

        // Runs after currentFragment is assigned because setViewWidth reads the display through
        // that fragment's activity, which must already be attached.
        setViewWidth();

        this.postList = postList;
        this.postListContainer = postListContainer;

        this.headersContainerLayout = (LinearLayout) LayoutInflater.from(currentFragment.getActivity())
                .inflate(HEADERS_CONTAINER_LAYOUT_RESOURCE, this.postListContainer, false)
                .findViewById(R.id.headers_container_layout);
        this.headerViews = headerViews;
        this.milestone = LayoutInflater.from(currentFragment.getActivity())
                .inflate(R.layout.distance_milestone_view, this.postListContainer, false);

        mABTestShowPrice = false;

        // Registering here lets AdClosedEvent reach onAdClosed. onAttachedToRecyclerView registers
        // again only if a detach has unregistered the adapter, because EventBus rejects a second
        // registration of the same subscriber.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Pairs with the registration in the constructor or in onAttachedToRecyclerView, so events
        // stop arriving while no list shows this adapter.
        EventBus.getDefault().unregister(this);
    }

    private void setViewWidth() {
        //Find screen size
        Display display = currentFragment.getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // Example: a screen 1080 pixels wide gives 360.
        mViewWidth = width / 3; //since they are 3 columns
    }

    @Override
    public int getItemCount() {
        return postList.size();
    }

    @Override
    public int getItemViewType(int position) {

        // The checks run in order and the first match wins, so an entry flagged both as milestone
        // and as ad becomes a milestone row. Position 0 is the header only when none of the flags
        // hold, and every other unflagged entry is a regular tile. Subclasses that override this
        // method can also return ITEM_VIEW_TYPE_ITEM_HIGHLIGHT.
        return postList.get(position).isCameraPreview() ? ITEM_CAMERA_PREVIEW :
        postList.get(position).isMilestone()
                ? ITEM_MILESTONE : postList.get(position).isFinalMilestone() ? ITEM_FINAL_MILESTONE
                        : postList.get(position) instanceof AdmobItem ? ITEM_VIEW_TYPE_ITEM_ADMOB
                        : postList.get(position).isAdItem() ? ITEM_VIEW_TYPE_ITEM_AD
                        : postList.get(position).isSellBanner() ? ITEM_VIEW_TYPE_BANNER_SELL
                        : position == 0 ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_ITEM;
    }

    @Override
    public void setShowFacets(boolean showFacets) {
        // Only a real change triggers a full rebind; whether the facets header goes in is decided
        // when the header holder is created.
        if (this.showFacets != showFacets) {
            this.showFacets = showFacets;

            notifyDataSetChanged();
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        RecyclerView.ViewHolder vh;

        // The header is built only when the fragment enables it and header views were supplied.
        // Otherwise type 0 falls through to the last branch, and position 0 becomes an ordinary
        // tile.
        if ((viewType == ITEM_VIEW_TYPE_HEADER) && ((ItemsFragment) currentFragment).isHeaderEnabled() && (headerViews != null)) {

            // a simple container for several views in the header
            for (View v : headerViews) {
                if ((v.getId() != R.id.facets_header) || showFacets) {
                    // Removing first keeps a view that is already in this container from being
                    // added a second time, which ViewGroup refuses. It also moves the view to the
                    // end, so the container follows headerViews order.
                    headersContainerLayout.removeView(v);
                    headersContainerLayout.addView(v);
                }
            }

            vh = new PostViewHolder(headersContainerLayout);
        } else if (viewType == ITEM_MILESTONE) {


            View v = LayoutInflater.from(currentFragment.getActivity()).inflate(R.layout.distance_milestone_view, postListContainer, false);

            vh = new MilestoneViewHolder(v);

        } else if (viewType == ITEM_CAMERA_PREVIEW) {

            // Any CameraSimpleFragment left in the camera_simple slot by an earlier holder is
            // queued for removal before the new one is queued, so the slot holds one preview
            // fragment.
            Fragment frag = currentFragment.getChildFragmentManager().findFragmentById(R.id.camera_simple);
            if (frag != null)
                currentFragment.getChildFragmentManager().beginTransaction().remove(frag).commit();

            View v = LayoutInflater.from(currentFragment.getActivity()).inflate(R.layout.camera_preview_row, postListContainer, false);
            vh = new RecyclerView.ViewHolder(v) {
            };
            // commitAllowingStateLoss lets the add proceed even after the host's state has been
            // saved, at the cost of the add not being kept in that saved state.
            currentFragment.getChildFragmentManager().beginTransaction().add(R.id.camera_simple, new CameraSimpleFragment()).commitAllowingStateLoss();

        } else if (viewType == ITEM_FINAL_MILESTONE) {

            View v = LayoutInflater.from(currentFragment.getActivity()).inflate(R.layout.final_milestone_layout, postListContainer, false);

            vh = new FinalMilestoneViewHolder(v);

        } else if (viewType == ITEM_VIEW_TYPE_BANNER_SELL) {

            // AD BANNER SELL
            View v = LayoutInflater.from(currentFragment.getActivity()).inflate(R.layout.banner_something_to_sell, postListContainer, false);

            vh = new BannerSellViewHolder(v);

        } else if (viewType == ITEM_VIEW_TYPE_ITEM_AD) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gridview_facebooklike_native_ad, parent, false);
            vh = new NativeAdViewHolder(v);

        } else if (viewType == ITEM_VIEW_TYPE_ITEM_ADMOB) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gridview_admob_ad, parent, false);

            vh = new RecyclerView.ViewHolder(v) {
            };

            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) vh.itemView.getLayoutParams();
            // Ad rows span every column of the staggered grid.
            layoutParams.setFullSpan(true);

            // Load the ad into its view
            NativeExpressAdView adView = vh.itemView.findViewById(R.id.adView);

            // The ad is requested once, when the holder is created, rather than on each bind.
            AdmobItem.loadAd(adView);

        } else if (viewType == ITEM_VIEW_TYPE_ITEM_HIGHLIGHT) {

            if (((ItemsFragment) currentFragment).is3ColumnsTest()) {
                // create a new view
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.minimalist_gridview_vip, parent, false);
                vh = new HighlightViewHolder(v);

            } else {
                // create a new view
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.post_walla_gridview_vip, parent, false);
                vh = new HighlightViewHolder(v);

            }

        } else {

            // create a new view
            if (((ItemsFragment) currentFragment).is3ColumnsTest()) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.minimalist_gridview, parent, false);
                vh = new AltPostViewHolder(v);
            } else {
                // create a new view
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.post_wallapop_gridview, parent, false);

                vh = new AltPostViewHolder(v);

            }

        }

        return vh;
    }

    /**
     * Picks a random height in pixels between the pixel values of 100 dp and 200 dp, both ends
     * included. Example: at densityDpi 320 the factor is 2, so min is 200 and max is 400, and
     * nextInt(201) adds 0 to 200, giving 200 to 400.
     */
    private int getRandomViewHeightInDP() {
        int min = convertDpToPixel(100);
        int max = convertDpToPixel(200);
        int randomInRange = min + (new Random().nextInt((max - min) + 1));
        return randomInRange;
    }

    private int convertDpToPixel(int dp) {
        // 160 dpi is Android's baseline density, so 100 dp at 480 dpi becomes 100 * 3 = 300 px.
        // The value comes from the system display metrics.
        float px = dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160f);
        return Math.round(px);
    }

    private void openPost(View v, RecyclerView.ViewHolder vh) {
        try {
            // getChildLayoutPosition returns -1 when the view is not a child of the list.
            // postList.get(-1) then throws IndexOutOfBoundsException, which the catch below logs.
            int position = postListContainer.getChildLayoutPosition(v);
            if (!postList.isEmpty()) { //open only if there are ads

                ((ItemsFragment) currentFragment).openPost(postList.get(position), ((AltPostViewHolder) vh).getPicture());

                // onAdClosed and onBindViewHolder later read these saved values to rebind and
                // blink this tile. They are stored only when the host is MainActivity.
                if (currentFragment.getActivity() instanceof MainActivity) {

                    PreferencesManager.INSTANCE.edit().putLong("selectedItemId", postList.get(position).getShortID())
                            .putInt("selectedItemPosition", position).apply();
                }
            }
        } catch (IndexOutOfBoundsException exception) {
            exception.printStackTrace();
        }
    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The camera row's click opens NewPostAdActivity; nothing in this row depends on the
        // entry's data.
        if (getItemViewType(position) == ITEM_CAMERA_PREVIEW) {

            holder.itemView.findViewById(R.id.camera_clck).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    currentFragment.getActivity().startActivity(new Intent(currentFragment.getActivity(), NewPostAdActivity.class));

                }
            });

        } else if ((((ItemsFragment) currentFragment).isHeaderEnabled()) && (getItemViewType(position) == ITEM_VIEW_TYPE_HEADER)) {
            // The header spans all columns
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        } else {

            // Every branch below, including milestone, ad and banner rows, then reaches the
            // selected-item blink check at the end.
            if (getItemViewType(position) == ITEM_MILESTONE) {

                ((MilestoneViewHolder) holder).getMilestoneMessage().setText(postList.get(position).getMilestoneMessage());

            } else if (getItemViewType(position) == ITEM_FINAL_MILESTONE) {

                // With two or fewer entries in total, for example one result followed by this
                // final milestone, the excuse text is shown.
                if (postList.size() <= 2) {
                    ((FinalMilestoneViewHolder) holder).showExcuseText();
                }

                ((FinalMilestoneViewHolder) holder).getSearchWiderButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ItemsFragmentContainer) currentFragment.getActivity()).onSearchWiderArea();
                        // The host activity must implement ItemsFragmentContainer. After
                        // onSearchWiderArea runs, the whole list is rebound.
                        notifyDataSetChanged();
                    }
                });

            } else if ((getItemViewType(position) == ITEM_VIEW_TYPE_ITEM_AD) || (getItemViewType(position) == ITEM_VIEW_TYPE_ITEM_ADMOB)) {
                // Ad rows need no binding here.
            } else if (getItemViewType(position) == ITEM_VIEW_TYPE_BANNER_SELL) {

                ((BannerSellViewHolder) holder).getSellButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(currentFragment.getActivity(), MainActivity.class);
                        // With CLEAR_TOP and SINGLE_TOP, a MainActivity already at the top of the
                        // task gets the intent through onNewIntent instead of a new instance being
                        // created.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("openInPostAd", true);
                        currentFragment.startActivity(intent);
                    }
                });

            } else {

                if (getItemViewType(position) == ITEM_VIEW_TYPE_ITEM_HIGHLIGHT) {

                    bindAsHighlightItem((HighlightViewHolder) holder, position);

                } else {
                    // Regular tiles first get the PeekAndPopPostAdapter binding and then the
                    // click, long-press and data binding; highlight tiles skip the parent binding.
                    super.onBindViewHolder(holder, position);

                    bindAsRegularItem((AltPostViewHolder) holder, position);

                }
            }

            // A match marks the tile that was opened earlier, and it only counts when the host is
            // MainActivity. The saved values are reset right away, so the fade-in plays once for
            // each opening.
            if (postList.get(position).getShortID() == PreferencesManager.INSTANCE.read().getLong("selectedItemId", 0L)
                    && currentFragment.getActivity() instanceof MainActivity) {

                PreferencesManager.INSTANCE.edit().putLong("selectedItemId", 0L)
                        .putInt("selectedItemPosition", -1)
                        .apply();

                // Fades the tile in from fully transparent over 500 ms and plays it a single time.
                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(500); //You can manage the time of the blink with this parameter
                anim.setInterpolator(new LinearInterpolator());
                anim.setRepeatCount(0);
                anim.setRepeatMode(Animation.REVERSE);
                holder.itemView.startAnimation(anim);

            }
        }
    }

    @Subscribe
    public void onAdClosed(AdClosedEvent event) {
        // -1 means no position is saved. Otherwise that row is rebound, and onBindViewHolder then
        // finds the saved id and blinks the tile.
        int position = PreferencesManager.INSTANCE.read().getInt("selectedItemPosition", -1);
        if (position > -1) {
            notifyItemChanged(position);
        }
    }

    protected void bindAsHighlightItem(final HighlightViewHolder postViewHolder, int position) {

        // The promo overlay is hidden on every highlight tile bound here.
        postViewHolder.getPromoForeground().setVisibility(View.GONE);

        postViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPost(view, postViewHolder);

            }
        });

        loadItemData(postViewHolder, position);
    }

    protected void bindAsRegularItem(final AltPostViewHolder postViewHolder, final int position) {
        // Registers the tile at this position for long-press peeking. The click listener is
        // replaced on every bind, so it uses this holder's current data.
        peekAndPop.addLongClickView(postViewHolder.itemView, position);
        postViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setTransitionName exists only from API 21, so older devices open the post
                // without a transition name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Apply activity transition
                    postViewHolder.getPicture().setTransitionName("MYTRANSITIONVIEW");
                }

                openPost(v, postViewHolder);

            }
        });

        loadItemData(postViewHolder, position);
    }

    private void preloadNextPicture(int position) {
        // Preloads the picture 15 entries ahead into Glide's caches. Example: with 20 entries,
        // position 4 preloads entry 19, and position 5 preloads nothing because 20 is out of
        // range.
        int nexPicturePosition = position + 15;
        if (nexPicturePosition <= postList.size() - 1) {
            AlgoliaItem item = postList.get(nexPicturePosition);

            GlideApp
                    .with(currentFragment.getActivity())
                    .load(item.getLesserPictureUrl())
                    .dontTransform()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)
                    .preload();
        }
    }

    protected void loadItemData(AltPostViewHolder postViewHolder, int position) {

        final AlgoliaItem algoliaItem = postList.get(position);

        // Set background picture
        if (postViewHolder.getPicture() != null) {
            String cleanItemUrl = algoliaItem.getPhotoUrl();
            if (cleanItemUrl != null) {
                // A null or empty URL, or one ending in nophoto.jpg, hides the picture. Otherwise
                // the lesser picture URL is loaded, not the photo URL that was checked.
                if ((cleanItemUrl.isEmpty() || cleanItemUrl.matches(".*nophoto\\.jpg"))) {
                    postViewHolder.getPicture().setVisibility(View.GONE);
                } else {
                    // Visibility is set in both branches because a recycled holder may still be
                    // GONE from an earlier item.
                    postViewHolder.getPicture().setVisibility(View.VISIBLE);

                    GlideApp
                            .with(currentFragment.getActivity())
                            .load(algoliaItem.getLesserPictureUrl())
                            .dontAnimate()
                            .dontTransform()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .priority(Priority.IMMEDIATE)
                            .into(postViewHolder.getPicture());
                }
            } else {
                postViewHolder.getPicture().setVisibility(View.GONE);
            }
        }

        preloadNextPicture(position);

        String itemTitle = algoliaItem.getTitle();
        if (postViewHolder.getTitle() != null) {
            // Set title
            if (itemTitle != null && itemTitle.length() != 0) {
                postViewHolder.getTitle().setVisibility(View.VISIBLE);
                postViewHolder.getTitle().setText(itemTitle);
            } else {
                postViewHolder.getTitle().setVisibility(View.GONE);
            }
        }

        // Set pix for height
        if (postViewHolder.getPicture().getWidth() > 0) {
            if (algoliaItem.getImageRatio() == 1) {
                postViewHolder.getPicture().setMinimumHeight(getRandomViewHeightInDP());
            } else {
                postViewHolder.getPicture().setMinimumHeight((int) (postViewHolder.getPicture().getWidth() / Math.min(1.15, algoliaItem.getImageRatio())));
            }


        } else {
            postViewHolder.getPicture().setMinimumHeight((int) (mViewWidth / Math.min(1.15, algoliaItem.getImageRatio())));
        }


        if (postViewHolder.getPrice() != null) {
            // Set Price
            postViewHolder.getPrice().setText(algoliaItem.getFormattedPriceNoNegotiable());
        }

        // The tag is set both ways on each bind because the view may be recycled from a new item.
        if (algoliaItem.isNewItem()) {
            postViewHolder.getNewItemTag().setVisibility(View.VISIBLE);
        } else {
            postViewHolder.getNewItemTag().setVisibility(View.GONE);
        }

    }

}
