/*
 * Binds a list of posts into a RecyclerView grid. Position 0 is a header row holding the supplied
 * header views, AdmobItem entries show a native ad, and every other position shows a card with
 * picture, title, price, short location, chat button and like button. Whether a post is liked is
 * read from three preference string sets: confirmed "favourites", plus pending "provisoryFavs",
 * minus pending "provisoryUnfavs". A like tap writes the pending set, swaps the icon at once and
 * enqueues a request; the response listeners then settle the confirmed set and clear both pending
 * sets. The adapter stays registered on EventBus between construction or attach and detach, so an
 * AdClosedEvent can redraw the last selected item.
 */
package com.ralmeto.adoosapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.RalmetoLoginActivity;
import com.ralmeto.adoosapp.activities.SendMessageActivity;
import com.ralmeto.adoosapp.analytics.FacebookTracker;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.events.AdClosedEvent;
import com.ralmeto.adoosapp.events.MyFavsUpdateEvent;
import com.ralmeto.adoosapp.helpers.GlideApp;
import com.ralmeto.adoosapp.interfaces.ItemListAdapter;
import com.ralmeto.adoosapp.interfaces.ItemsFragment;
import com.ralmeto.adoosapp.interfaces.OnLoginCompletedCallback;
import com.ralmeto.adoosapp.models.AdmobItem;
import com.ralmeto.adoosapp.models.AlgoliaItem;
import com.ralmeto.adoosapp.models.Item;
import com.ralmeto.adoosapp.models.User;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.InternetConnectionManager;
import com.ralmeto.adoosapp.utils.LikesManager;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.ralmeto.adoosapp.utils.TopUserCategoriesManager;
import com.ralmeto.adoosapp.viewholders.GridViewHolder;
import com.ralmeto.adoosapp.viewholders.PostViewHolder;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.NativeExpressAdView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class GridAdapter extends PeekAndPopPostAdapter implements ItemListAdapter {

    /**
     * Position 0 always uses this type; 1 is a normal post card, and 2 (below) is an ad.
     */
    private final int VIEW_TYPE_HEADER = 0;
    private final int VIEW_TYPE_ITEM = 1;

    /**
     * One LinearLayout, inflated once in the constructor, serves as the item view of every header
     * holder; the header views are moved into it.
     */
    private LinearLayout headersContainerLayout;

    private Fragment fragment;
    private List<View> headers;
    private RecyclerView postListContainer;
    /**
     * Decides whether the header whose id is facets_header is put into the header row; it changes
     * only through setShowFacets.
     */
    private boolean showFacets;

    public GridAdapter(Fragment fragment, RecyclerView postListContainer, List<AlgoliaItem> postList, List<View> headers) {
        super(fragment, postList, postListContainer, headers);

        this.postList = postList;
        this.headers = headers;
        this.postListContainer = postListContainer;
        this.fragment = fragment;

        LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
        // The RecyclerView is passed only for layout params; attachToRoot is false, so the
        // container is not added to it here.
        View headersContainer = inflater.inflate(R.layout.headers_container_layout, postListContainer, false);
        headersContainerLayout = (LinearLayout) headersContainer.findViewById(R.id.headers_container_layout);

        // Registration happens at construction as well as on attach, so events arrive before the
        // first attach; onAttachedToRecyclerView checks isRegistered because EventBus throws on a
        // second register of the same subscriber.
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
        // After a detach, the next attach registers again through the isRegistered check above.
        EventBus.getDefault().unregister(this);
    }

    private final int ITEM_VIEW_TYPE_ITEM_ADMOB = 2;

    @Override
    public int getItemViewType(int position) {
        // Positions index postList directly and getItemCount is postList.size(), so the element at
        // index 0 is covered by the header and is never drawn as a post.
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        }
        Item item = postList.get(position);

        int viewType = item instanceof AdmobItem
                ? ITEM_VIEW_TYPE_ITEM_ADMOB
                : VIEW_TYPE_ITEM;
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // If headers is null, a header-type request falls through to the final else and gets a
        // plain grid card, which onBindViewHolder then leaves unbound.
        if (viewType == VIEW_TYPE_HEADER && headers != null) {
            for (View header : headers) {
                // The facets header is skipped unless showFacets is set; removing before adding
                // keeps a header from being added twice when a header holder is created again.
                if (header.getId() != R.id.facets_header || showFacets) {
                    headersContainerLayout.removeView(header);
                    headersContainerLayout.addView(header);
                }
            }

            viewHolder = new PostViewHolder(headersContainerLayout);
        }
        // ADMOB
        else if (viewType == ITEM_VIEW_TYPE_ITEM_ADMOB) {
            View adView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gridview_admob_ad, parent, false);

            // The ad needs no fields, so an anonymous holder wraps it; the ad loads here, once per
            // created holder, because onBindViewHolder binds only the normal item type.
            viewHolder = new RecyclerView.ViewHolder(adView) {
            };
            AdmobItem.loadAd((NativeExpressAdView) viewHolder.itemView.findViewById(R.id.adView));

        } else {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.catlist_gridview, parent, false);
            viewHolder = new GridViewHolder(item);
        }

        return viewHolder;
    }

    /**
     * Warms Glide's cache with the picture 15 positions ahead, using the same URL and disk cache
     * strategy that onBindViewHolder uses, so the later load can hit the cache. With 30 posts,
     * binding position 10 preloads index 25; binding position 20 asks for index 35, which is past
     * the last index 29, so nothing is loaded.
     */
    private void preloadNextPicture(int position) {
        int secondPicturePosition = position + 15;
        if (secondPicturePosition <= postList.size() - 1) {
            // Preload the picture 15 positions ahead
            AlgoliaItem secondItem = postList.get(secondPicturePosition);
            GlideApp.with(fragment.getActivity())
                    .load(secondItem.getLesserPictureUrl())
                    .dontTransform()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)
                    .preload();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and ad holders are left as created; only post cards are bound, after the
        // superclass binding has run.
        if (getItemViewType(position) == VIEW_TYPE_ITEM) {
            super.onBindViewHolder(holder, position);
            AlgoliaItem item = postList.get(position);

            GridViewHolder itemHolder = (GridViewHolder) holder;

            if (itemHolder.getPicture() != null) {
                GlideApp.with(fragment.getActivity())
                        .load(item.getLesserPictureUrl())
                        .dontTransform()
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.placeholder_light_gray)
                        .priority(Priority.IMMEDIATE)
                        .into(itemHolder.getPicture());
            }
            preloadNextPicture(position);

            String title = item.getTitle();
            if (itemHolder.getTitle() != null) {
                // A null or empty title hides the view instead of leaving an empty line in the
                // card.
                if (title == null || title.length() == 0) {
                    itemHolder.getTitle().setVisibility(View.GONE);
                } else {
                    itemHolder.getTitle().setVisibility(View.VISIBLE);
                    itemHolder.getTitle().setText(title);
                }
            }

            // The user's own posts hide the chat button; the chat and like handlers also ignore
            // own posts.
            if (item.isFromLoggedUser()) {
                itemHolder.getChat().setVisibility(View.GONE);
            } else {
                itemHolder.getChat().setVisibility(View.VISIBLE);
            }

            itemHolder.getPrice().setText(item.getFormattedPrice());
            itemHolder.getLocation().setText(getShortLocationName(item.getLocationName()));

            // Reads the merged confirmed and pending state, so a like that is still awaiting its
            // response already shows as on.
            boolean isFaved = isFav(item.getLongID());
            setFavColor(itemHolder, isFaved);

            // Listeners are set on every bind because recycled holders must capture the item now
            // shown.
            setItemViewListeners(itemHolder, item);
        }
    }

    @Subscribe
    public void onAdClosed(AdClosedEvent event) {
        // The position is stored under "selectedItemPosition" elsewhere; the default of -1 means
        // nothing is selected, and no item is redrawn.
        int position = PreferencesManager.INSTANCE.read().getInt("selectedItemPosition", -1);

        if (position > -1) {
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return postList.size();
    }

    /**
     * Splits on commas: one part is returned unchanged, two parts keep only the first, and three
     * or more keep the first two joined by " · ". For "A,B,C" the result is "A · B"; spaces around
     * the parts are kept as they are.
     */
    private String getShortLocationName(String locationName) {

        String[] splittedLocationName = locationName.split(",");
        if (splittedLocationName != null && splittedLocationName.length >= 2) {
            if (splittedLocationName.length == 2)
                locationName = splittedLocationName[0];
            else
                locationName = splittedLocationName[0] + " · " + splittedLocationName[1];
        }
        return locationName;
    }

    private void setItemViewListeners(final GridViewHolder holder, final Item item) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPost(v, holder);
            }
        });

        holder.getChat().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSendMessageActivity(item);
            }
        });

        holder.getLike().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!item.isFromLoggedUser()) {
                    favUnfav(item, holder);
                    LikesManager.getInstance().sendLikeEvent(LikesManager.LIKE_TYPE_LIKE, item);
                }
            }
        });
    }

    /**
     * The position is taken from the clicked view's current layout position, not from the
     * bind-time position. A view that is no longer laid out gives an index outside the list, and
     * the IndexOutOfBoundsException is caught and logged. The fragment must implement
     * ItemsFragment, or the cast throws.
     */
    private void openPost(View v, RecyclerView.ViewHolder holder) {
        try {
            int position = postListContainer.getChildLayoutPosition(v);
            if (!postList.isEmpty()) {
                ((ItemsFragment) fragment).openPost(postList.get(position), ((GridViewHolder) holder).getPicture());
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private void openSendMessageActivity(Item item) {
        if (!item.isFromLoggedUser()) {
            Activity activity = fragment.getActivity();
            Intent intent = new Intent(activity, SendMessageActivity.class);
            intent.putExtra("ITEM", item);
            activity.startActivity(intent);
            // The new activity slides in from the bottom; 0 means the current activity plays no
            // exit animation.
            activity.overridePendingTransition(R.anim.slide_in_from_bottom, 0);
        }
    }

    private void favUnfav(final Item item, final GridViewHolder holder) {
        final Activity activity = fragment.getActivity();
        if (!InternetConnectionManager.INSTANCE.isThereConnection()) {
            Toast.makeText(activity, InternetConnectionManager.INSTANCE.NO_CONNECTION_MESSAGE, Toast.LENGTH_LONG).show();
        } else {
            // After a login started from here, the callback only finishes the activity it
            // receives; the like is not replayed, so the user has to tap again.
            OnLoginCompletedCallback callback = new OnLoginCompletedCallback() {
                @Override
                public void call(Context context) {
                    Activity activity = (Activity) context;
                    activity.finish();
                }
            };
            if (!RalmetoLoginManager.INSTANCE.isUserLogged()) {
                RalmetoLoginManager.INSTANCE.setOnLoginCompletedCallback(callback);
                Intent intent = new Intent(activity, RalmetoLoginActivity.class);
                activity.startActivity(intent);
            } else {
                // Toggles from the merged state: a post shown as liked is sent as an unlike, and
                // the reverse.
                boolean isFaved = isFav(item.getLongID());
                favItem(item, !isFaved, holder);
            }
        }
    }

    private boolean isFav(String postLongID) {
        // Copy so the set held by the preferences is not modified
        Set<String> favourites = new HashSet<>(PreferencesManager.INSTANCE.read().getStringSet("favourites", new HashSet<String>()));
        Set<String> provisoryFavs = PreferencesManager.INSTANCE.read().getStringSet("provisoryFavs", new HashSet<String>());
        Set<String> provisoryUnfavs = PreferencesManager.INSTANCE.read().getStringSet("provisoryUnfavs", new HashSet<String>());
        favourites.addAll(provisoryFavs);
        // removeAll runs last, so an ID that is in both pending sets reads as not liked.
        favourites.removeAll(provisoryUnfavs);
        boolean contains = favourites.contains(postLongID);
        return contains;
    }

    /**
     * Repeats the connectivity and login checks; when not logged in, this branch opens login
     * without setting a callback.
     */
    private void favItem(final Item item, final boolean fav, GridViewHolder holder) {
        final Activity activity = fragment.getActivity();
        if (!InternetConnectionManager.INSTANCE.isThereConnection()) {
            Toast.makeText(activity, InternetConnectionManager.INSTANCE.NO_CONNECTION_MESSAGE, Toast.LENGTH_LONG).show();
        } else if (!RalmetoLoginManager.INSTANCE.isUserLogged()) {
            Intent intent = new Intent(activity, RalmetoLoginActivity.class);
            activity.startActivity(intent);
        } else {
            // The icon changes before the request returns; if the request fails, FavErrorListener
            // redraws from stored state, and the icon goes back.
            setFavColor(holder, fav);

            if (fav) {
                Set<String> provisoryFavs = new HashSet<>(PreferencesManager.INSTANCE.read().getStringSet("provisoryFavs", new HashSet<String>()));
                provisoryFavs.add(item.getLongID());
                PreferencesManager.INSTANCE.edit().putStringSet("provisoryFavs", provisoryFavs).apply();
            } else {
                Set<String> provisoryUnfavs = new HashSet<>(PreferencesManager.INSTANCE.read().getStringSet("provisoryUnfavs", new HashSet<String>()));
                provisoryUnfavs.add(item.getLongID());
                PreferencesManager.INSTANCE.edit().putStringSet("provisoryUnfavs", provisoryUnfavs).apply();
            }
            // The same URL is used for both actions: POST adds the favourite and DELETE removes
            // it.
            new RequestBuilder(fav ? Request.Method.POST : Request.Method.DELETE, RalmetoUrls.INSTANCE.getFavUrl(item.getLongID()),
                    new FavResponseListener(fav, item), new FavErrorListener(fav)).enqueue();
        }
    }

    private void setFavColor(GridViewHolder holder, boolean isFav) {
        Drawable drawable;
        if (isFav) {
            drawable = ContextCompat.getDrawable(fragment.getActivity(), R.drawable.like_icon_on);
        } else {
            drawable = ContextCompat.getDrawable(fragment.getActivity(), R.drawable.like_icon);
        }
        holder.getLike().setImageDrawable(drawable);
    }

    /**
     * Handles a successful like or unlike. It shows a toast only while the activity is alive, but
     * updates analytics and stored favourites even when the activity is gone.
     */
    private class FavResponseListener implements Response.Listener<JSONObject> {
        private boolean fav;
        private Item item;

        public FavResponseListener(boolean fav, Item item) {
            this.fav = fav;
            this.item = item;
        }

        @Override
        public void onResponse(JSONObject response) {
            if (fragment != null) {
                if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                    Toast.makeText(fragment.getActivity(),
                            fav ? fragment.getString(R.string.MOI8A6) : fragment.getString(R.string.MFHFSH),
                            Toast.LENGTH_SHORT).show();
                }
                trackFavItem(item, fav);
                Set<String> favourites = new HashSet<>(PreferencesManager.INSTANCE.read().getStringSet("favourites", new HashSet<String>()));
                Set<String> onceFaved = new HashSet<>(PreferencesManager.INSTANCE.read().getStringSet("onceFaved", new HashSet<String>()));
                if (fav) {
                    favourites.add(item.getLongID());
                    PreferencesManager.INSTANCE.edit().putStringSet("favourites", favourites).apply();
                    // "onceFaved" keeps every ID that was ever liked; unliking does not remove it.
                    onceFaved.add(item.getLongID());
                    PreferencesManager.INSTANCE.edit().putStringSet("onceFaved", onceFaved).apply();
                } else {
                    favourites.remove(item.getLongID());
                    PreferencesManager.INSTANCE.edit().putStringSet("favourites", favourites).apply();
                }
                // Both pending sets are emptied entirely, not only for this ID, so pending marks
                // for other posts whose requests are still in flight are dropped as well.
                PreferencesManager.INSTANCE.edit().putStringSet("provisoryFavs", new HashSet<String>()).apply();
                PreferencesManager.INSTANCE.edit().putStringSet("provisoryUnfavs", new HashSet<String>()).apply();
                // Tells other subscribers that the confirmed favourites changed.
                EventBus.getDefault().post(new MyFavsUpdateEvent());
            }
        }
    }

    private class FavErrorListener implements Response.ErrorListener {
        private boolean fav;

        public FavErrorListener(boolean fav) {
            this.fav = fav;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Dropping the pending marks and redrawing every row makes each icon show the
            // confirmed "favourites" state again.
            PreferencesManager.INSTANCE.edit().putStringSet("provisoryFavs", new HashSet<String>()).apply();
            PreferencesManager.INSTANCE.edit().putStringSet("provisoryUnfavs", new HashSet<String>()).apply();
            notifyDataSetChanged();
            VolleyLog.d(GridAdapter.this.getClass().getName(), "Error: " + error.getMessage());
        }
    }

    /**
     * Every call sends "fav_post" or "unfav_post" with the post ID; only likes also record a
     * category contribution and send the detailed and Facebook events below.
     */
    private void trackFavItem(Item item, boolean isFaved) {
        HashMap<String, String> params = new HashMap<>();
        params.put("postBaseId", item.getLongID());
        String eventResName = isFaved ? "fav_post" : "unfav_post";
        TrackersManager.INSTANCE.trackEvent(eventResName, params);

        if (isFaved) {
            int CONTRIBUTION_ID = 3;
            TopUserCategoriesManager.getInstance().trackCategory(item.getTaxonomyID1(), CONTRIBUTION_ID);

            Map<String, String> kissMetricsParams = new HashMap<>();
            // The date is formatted as year-month-day in the device's default time zone.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();

            User user = RalmetoLoginManager.INSTANCE.getUser();

            // The user ID is added only when a user is logged in and the ID is not empty.
            if (user != null && !TextUtils.isEmpty(user.getUserNumericID())) {
                kissMetricsParams.put("user_numeric_id", user.getUserNumericID());
            }
            kissMetricsParams.put("date_favorited_last", dateFormatter.format(date));
            kissMetricsParams.put("item_name_favorited_last", item.getTitle());
            kissMetricsParams.put("item_id_favorited_last", item.getLongID());
            kissMetricsParams.put("item_image_url_favorited_last", item.getPhotoUrl());
            kissMetricsParams.put("item_price_favorited_last", item.getPrice());
            TrackersManager.INSTANCE.trackEvent("favorite_item", kissMetricsParams);

            // Facebook add-to-cart event
            Bundle wishlistParams = new Bundle();
            wishlistParams.putString("fb_currency", item.getCurrency());
            wishlistParams.putString("fb_content_type", "product");
            wishlistParams.putString("fb_content_id", Long.toString(item.getShortID()));
            wishlistParams.putString("fb_description", item.getTitle());
            // A price that does not parse as a double sends the event without a value.
            try {
                FacebookTracker.getLogger().logEvent("fb_mobile_add_to_cart", Double.valueOf(item.getPrice()), wishlistParams);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                FacebookTracker.getLogger().logEvent("fb_mobile_add_to_cart", wishlistParams);
            }
        }
    }

    @Override
    public void setShowFacets(boolean showFacets) {
        // Only a real change triggers a full rebind, which avoids needless redraws.
        if (this.showFacets != showFacets) {
            this.showFacets = showFacets;
            notifyDataSetChanged();
        }
    }
}
