/*
 * Renders search results in a RecyclerView. Position 0 is always one container holding the
 * supplied header views, rows whose element is an AdmobItem show a native ad, and every other row
 * shows a compact post card with picture, title, price, location, date and call, chat and like
 * buttons. Binding reads favourite state from preferences, where confirmed favourites are merged
 * with provisional favs and unfavs written as soon as the like button is tapped. A like tap
 * updates the icon and the provisional sets at once, then sends a POST or DELETE; the response
 * listeners either commit the change to "favourites" or clear the provisional sets and redraw.
 * While attached, the adapter listens on the default EventBus so a closed ad can refresh the last
 * opened row, whose position openPost stores in preferences.
 */
package com.ralmeto.adoosapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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
import com.ralmeto.adoosapp.activities.MainActivity;
import com.ralmeto.adoosapp.activities.SendMessageActivity;
import com.ralmeto.adoosapp.analytics.FacebookTracker;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.events.AdClosedEvent;
import com.ralmeto.adoosapp.events.MyFavsUpdateEvent;
import com.ralmeto.adoosapp.fragments.CallUserDialog;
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
import com.ralmeto.adoosapp.viewholders.CatListPostViewHolder;
import com.ralmeto.adoosapp.viewholders.PostViewHolder;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.NativeExpressAdView;

import java.text.DateFormat;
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

public class SearchlistLinearSmallAdapter extends PeekAndPopPostAdapter implements ItemListAdapter {

    /**
     * Header views passed in by the caller; they are moved into headersContainerLayout when the
     * header holder is created.
     */
    private List<View> headers;
    private RecyclerView postListContainer;
    private Fragment fragment;
    /**
     * One container, inflated once in the constructor; the header row always wraps this same
     * instance.
     */
    private LinearLayout headersContainerLayout;
    /**
     * When false, the view with id facets_header is not added to the header container; it is
     * changed only through setShowFacets.
     */
    private boolean showFacets;

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder.
     */
    private final int VIEW_TYPE_HEADER = 0;
    private final int VIEW_TYPE_ITEM = 1;
    private final int ITEM_VIEW_TYPE_ITEM_ADMOB = 2;

    public SearchlistLinearSmallAdapter(Fragment fragment, RecyclerView postListContainer, List<AlgoliaItem> postList, List<View> headers) {
        super(fragment, postList, postListContainer, headers);
        this.postList = postList;
        this.headers = headers;
        this.postListContainer = postListContainer;
        this.fragment = fragment;
        // The layout is inflated against postListContainer without attaching it, and only the
        // LinearLayout found inside is kept.
        headersContainerLayout = (LinearLayout) LayoutInflater.from(fragment.getActivity()).inflate(R.layout.headers_container_layout, postListContainer, false).findViewById(R.id.headers_container_layout);

        // onDetachedFromRecyclerView unregisters, and onAttachedToRecyclerView registers again
        // only when needed, because EventBus throws if the same subscriber is registered twice.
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
        EventBus.getDefault().unregister(this);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;
        // Each header is removed from this container before it is added, so creating the header
        // holder again does not add a view the container already holds; the facets header is
        // skipped unless showFacets is set.
        if(viewType == VIEW_TYPE_HEADER && headers != null) {
            for(View view : headers) {
                if(view.getId() != R.id.facets_header || showFacets) {
                    headersContainerLayout.removeView(view);
                    headersContainerLayout.addView(view);
                }
            }
            // All headers share this single holder, which wraps the container.
            viewHolder = new PostViewHolder(headersContainerLayout);
        } else if(viewType == ITEM_VIEW_TYPE_ITEM_ADMOB) {
            viewHolder = new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gridview_admob_ad, parent, false)) {
            };
            // The ad is requested when the holder is created; onBindViewHolder does nothing for ad
            // rows, so a reused ad holder keeps what it loaded at creation.
            AdmobItem.loadAd((NativeExpressAdView) viewHolder.itemView.findViewById(R.id.adView));
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.catlist_small_gridview, parent, false);
            viewHolder = new CatListPostViewHolder(view);
        }

        return viewHolder;
    }


    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header whatever postList holds there, so postList element 0 is never
        // drawn as a post; other positions index postList directly, e.g. position 5 shows
        // postList.get(5).
        return position == 0 ? VIEW_TYPE_HEADER : (postList.get(position) instanceof AdmobItem ? ITEM_VIEW_TYPE_ITEM_ADMOB : VIEW_TYPE_ITEM);
    }

    private void preloadNextPicture(int position) {
        // Warms Glide's cache with the picture 15 rows ahead. With 30 posts, binding position 10
        // preloads index 25, while position 15 gives 30, past the last index 29, so nothing is
        // loaded.
        if(position + 15 <= postList.size() - 1) {
            AlgoliaItem item = postList.get(position + 15);
            GlideApp.with(fragment.getActivity()).load(item.getLesserPictureUrl())
                    .dontTransform()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)
                    .preload();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Header and ad rows need no binding.
        if(getItemViewType(position) == VIEW_TYPE_ITEM) {

            super.onBindViewHolder(holder, position);

            final AlgoliaItem item = postList.get(position);
            final CatListPostViewHolder listHolder = (CatListPostViewHolder) holder;

            // The picture and title views are null-checked before use; price, location, chat, call
            // and like views are used without a check.
            if(listHolder.getPicture() != null) {
                GlideApp.with(fragment.getActivity()).load(item.getLesserPictureUrl())
                        .dontTransform().dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.placeholder_light_gray)
                        .priority(Priority.IMMEDIATE)
                        .into(listHolder.getPicture());
            }

            preloadNextPicture(position);




            final String title = item.getTitle();
            if(listHolder.getTitle() != null) {
                // A null or empty title collapses the title view so the card closes the gap.
                if (title == null || title.length() == 0) {
                    listHolder.getTitle().setVisibility(View.GONE);
                } else {
                    listHolder.getTitle().setVisibility(View.VISIBLE);
                    listHolder.getTitle().setText(title);
                }
            }

            listHolder.getPrice().setText(item.getFormattedPrice());

            // A non-empty distance is appended in parentheses after the short location, e.g.
            // "Centro,Madrid,Spain" with "2 km" shows "Centro · Madrid (2 km)".
            String formattedDistanceToMe = item.getFormattedDistanceToMe();
            if (formattedDistanceToMe.isEmpty()) {
                formattedDistanceToMe = "";
            } else {
                formattedDistanceToMe = " (" + formattedDistanceToMe + ")";
            }
            listHolder.getLocation().setText(getShortLocationName(item.getLocationName()) + formattedDistanceToMe);

            // Own posts get no chat button; chat uses GONE while call below uses INVISIBLE, so the
            // call slot keeps its space.
            if(item.isFromLoggedUser())
                listHolder.getChat().setVisibility(View.GONE);
            else
                listHolder.getChat().setVisibility(View.VISIBLE);

            listHolder.getSpecs().setText(item.getFormattedDate());

            // Call is hidden when the post has no phone or belongs to the logged user.
            if (!item.hasPhone() || item.isFromLoggedUser()) {
                listHolder.getCall().setVisibility(View.INVISIBLE);
            } else {
                listHolder.getCall().setVisibility(View.VISIBLE);
            }

            // The icon comes from the merged state in isFav, so a tap still waiting for the server
            // already shows.
            setFavColor(listHolder, isFav(item.getLongID()));

            // Listeners are set on every bind because the holder may have been bound to another
            // item before.
            setItemViewListeners(listHolder, item);

        }

    }

    @Subscribe
    public void onAdClosed(AdClosedEvent event) {
        // Position saved by openPost when the host is MainActivity; -1 means nothing was saved, so
        // nothing is refreshed.
        int selectedItemPosition = PreferencesManager.INSTANCE.read().getInt("selectedItemPosition", -1);
        if(selectedItemPosition > -1) {
            notifyItemChanged(selectedItemPosition);
        }
    }
	
    @Override
    public int getItemCount() {
        // The count includes position 0, which is shown as the header.
        return postList.size();
    }


    /**
     * Two comma-separated parts keep only the first; three or more keep the first two joined with
     * " · ". E.g. "Centro,Madrid,Spain" becomes "Centro · Madrid", "Madrid,Spain" becomes
     * "Madrid", and a name without commas is returned unchanged. Spaces after commas are kept.
     */
    private String getShortLocationName(String locationName) {
        String[] locationNameSplitted = locationName.split(",");
        if(locationNameSplitted.length >= 2) {
            if (locationNameSplitted.length == 2) {
                locationName = locationNameSplitted[0];
            } else {
                locationName = locationNameSplitted[0] + " · " + locationNameSplitted[1]; // \u00B7 = ·
            }
        }
        return locationName;
    }

    private void setItemViewListeners(final CatListPostViewHolder holder, final Item item) {

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPost(v, holder);
            }
        });

        holder.getCall().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call(item.getUser());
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
                // Own posts cannot be liked. The like event is sent whether or not favUnfav goes
                // on to toggle, e.g. also when offline or not logged in.
                if(!item.isFromLoggedUser()) {
                    favUnfav(item, holder);
                    LikesManager.getInstance().sendLikeEvent(LikesManager.LIKE_TYPE_LIKE, item);
                }
            }
        });

    }

    private void openPost(View view, RecyclerView.ViewHolder holder) {
        try {
            // The layout position of the tapped view indexes postList directly, matching
            // getItemViewType; an index past the list end is caught below and only logged.
            int itemPosition = postListContainer.getChildLayoutPosition(view);
            if (!postList.isEmpty()) {
                ((ItemsFragment)fragment).openPost(postList.get(itemPosition), ((CatListPostViewHolder) holder).getPicture());

                // The selection is stored only when hosted by MainActivity, so onAdClosed finds a
                // saved position only in that case.
                if(fragment.getActivity() instanceof MainActivity) {
                    PreferencesManager.INSTANCE.edit().putLong("selectedItemId", postList.get(itemPosition).getShortID())
                            .putInt("selectedItemPosition", itemPosition).apply();

                }
            }
        } catch(IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private void openSendMessageActivity(Item item) {
        if(!item.isFromLoggedUser()) {
            Activity activity = fragment.getActivity();
            Intent chatIntent = new Intent(activity, SendMessageActivity.class);
            chatIntent.putExtra("ITEM", item);
            activity.startActivity(chatIntent);
            activity.overridePendingTransition(R.anim.slide_in_from_bottom, 0);
        }
    }
	
		
	private void call(User user) {
		// The user goes into the arguments bundle, which fragments keep across recreation.
		DialogFragment dialog = new CallUserDialog();
	    Bundle bundle = new Bundle();
	    bundle.putSerializable("user", user);
	    dialog.setArguments(bundle);
	    dialog.show(fragment.getActivity().getSupportFragmentManager(), "calldialog");
	}

    private void favUnfav(Item item, CatListPostViewHolder holder) {
        Activity activity = fragment.getActivity();

        // When offline, only a toast is shown and nothing changes.
        if (!InternetConnectionManager.INSTANCE.isThereConnection()) {
            Toast.makeText(activity, InternetConnectionManager.INSTANCE.NO_CONNECTION_MESSAGE, Toast.LENGTH_LONG).show();
        } else {

            // The callback only finishes the activity it receives; nothing here toggles the item
            // after login, so the like must be tapped again.
            OnLoginCompletedCallback callback = new OnLoginCompletedCallback() {

                @Override
                public void call(Context context) {
                    ((Activity) context).finish();
                }
            };

            if (!RalmetoLoginManager.INSTANCE.isUserLogged()) {

                RalmetoLoginManager.INSTANCE.setOnLoginCompletedCallback(callback);

                Intent intent = new Intent(activity, RalmetoLoginActivity.class);
                activity.startActivity(intent);

            } else {
                // The requested state is the opposite of the current merged state.
                favItem(item, !isFav(item.getLongID()), holder);
            }

        }
    }

    private boolean isFav(String longItemID) {
        // The stored favourites set is copied before it is changed, since sets returned by
        // SharedPreferences must not be modified; the provisional sets are only read. Favs are
        // added before unfavs are removed, so an id found in both counts as not a favourite.
        Set<String> favs = new HashSet<>(PreferencesManager.INSTANCE.read().getStringSet("favourites", new HashSet<String>()));
        Set<String> provisoryFavs = PreferencesManager.INSTANCE.read().getStringSet("provisoryFavs", new HashSet<String>());
        Set<String> provisoryUnfavs = PreferencesManager.INSTANCE.read().getStringSet("provisoryUnfavs", new HashSet<String>());
        favs.addAll(provisoryFavs);
        favs.removeAll(provisoryUnfavs);
        return favs.contains(longItemID);
    }

    private void favItem(final Item item, final boolean fav, final CatListPostViewHolder holder) {
        Activity activity = fragment.getActivity();

        if (!InternetConnectionManager.INSTANCE.isThereConnection()) {
            Toast.makeText(activity, InternetConnectionManager.INSTANCE.NO_CONNECTION_MESSAGE, Toast.LENGTH_LONG).show();
        } else if (!RalmetoLoginManager.INSTANCE.isUserLogged()) {
            activity.startActivity(new Intent(activity, RalmetoLoginActivity.class));
        } else {
            // The icon changes before the request is sent, so the tap gives feedback at once.
            setFavColor(holder, fav);
            if (fav) {
                // A new set is written back rather than editing the set from getStringSet, so the
                // change is persisted.
                Set<String> provisoryFavs = new HashSet<>(PreferencesManager.INSTANCE.read().getStringSet("provisoryFavs", new HashSet<String>()));
                provisoryFavs.add(item.getLongID());
                PreferencesManager.INSTANCE.edit().putStringSet("provisoryFavs", provisoryFavs).apply();
            } else {
                Set<String> provisoryUnfavs = new HashSet<>(PreferencesManager.INSTANCE.read().getStringSet("provisoryUnfavs", new HashSet<String>()));
                provisoryUnfavs.add(item.getLongID());
                PreferencesManager.INSTANCE.edit().putStringSet("provisoryUnfavs", provisoryUnfavs).apply();
            }
            // POST adds the favourite and DELETE removes it, at a URL built from the item's long
            // id; both listeners get the same fav flag.
            new RequestBuilder(fav ? Request.Method.POST : Request.Method.DELETE, RalmetoUrls.INSTANCE.getFavUrl(item.getLongID()),
                    new FavResponseListener(fav, item), new FavErrorListener(fav)).enqueue();
        }
    }

    private void setFavColor(CatListPostViewHolder holder, boolean fav) {
        Drawable drawable;
        if (fav) {
            drawable = ContextCompat.getDrawable(fragment.getActivity(), R.drawable.like_icon_on);
        } else {
            drawable = ContextCompat.getDrawable(fragment.getActivity(), R.drawable.like_icon);
        }
        holder.getLike().setImageDrawable(drawable);
    }

    /**
     * On failure both provisional sets are emptied, dropping every pending change and not only
     * this item's. The whole list then rebinds, so icons fall back to the confirmed "favourites"
     * set.
     */
    private class FavErrorListener implements Response.ErrorListener {
        private boolean fav;

        public FavErrorListener(boolean fav) {
            this.fav = fav;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            PreferencesManager.INSTANCE.edit().putStringSet("provisoryFavs", new HashSet<String>()).apply();
            PreferencesManager.INSTANCE.edit().putStringSet("provisoryUnfavs", new HashSet<String>()).apply();
            VolleyLog.d(SearchlistLinearSmallAdapter.this.getClass().getName(), "Error: " + error.getMessage());
            notifyDataSetChanged();
        }
    }

    /**
     * On success the change is moved from the provisional sets into "favourites" and tracked.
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
            final Fragment fragment = SearchlistLinearSmallAdapter.this.fragment;
            // Without an attached, live activity the toast is skipped, but tracking, the stored
            // state and the event below still run.
            if (fragment != null) {
                // If fragment isn't attached to parent or activity is finishing, don't do anything
                if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                    Toast.makeText(fragment.getActivity(), fav ? fragment.getString(R.string.MOI8A6) : fragment.getString(R.string.MFHFSH), Toast.LENGTH_SHORT).show();
                }

                trackFavItem(item, fav);

                Set<String> favs = new HashSet<>(PreferencesManager.INSTANCE.read().getStringSet("favourites", new HashSet<String>()));
                // "onceFaved" only grows; unfavouriting does not remove the id.
                Set<String> onceFaved = new HashSet<>(PreferencesManager.INSTANCE.read().getStringSet("onceFaved", new HashSet<String>()));
                if (fav) {
                    // add to favs
                    favs.add(item.getLongID());
                    PreferencesManager.INSTANCE.edit().putStringSet("favourites", favs).apply();
                    // track favs
                    onceFaved.add(item.getLongID());
                    PreferencesManager.INSTANCE.edit().putStringSet("onceFaved", onceFaved).apply();
                } else {
                    // remove from favs
                    favs.remove(item.getLongID());
                    PreferencesManager.INSTANCE.edit().putStringSet("favourites", favs).apply();
                }
                // Once confirmed, the change lives in "favourites", so both provisional sets are
                // cleared, including pending ids of other items.
                PreferencesManager.INSTANCE.edit().putStringSet("provisoryFavs", new HashSet<String>()).apply();
                PreferencesManager.INSTANCE.edit().putStringSet("provisoryUnfavs", new HashSet<String>()).apply();

                // Lets other subscribers reload favourites.
                EventBus.getDefault().post(new MyFavsUpdateEvent());
            }
        }
    }

    /**
     * Every toggle is tracked as fav_post or unfav_post with the item's long id; the extra
     * tracking below runs only for a fav.
     */
    private void trackFavItem(Item item, boolean fav) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("postBaseId", item.getLongID());
        TrackersManager.INSTANCE.trackEvent(fav ? "fav_post" : "unfav_post", map);

        // On a fav, the item's first taxonomy id is passed to the top-categories tracker together
        // with 3.
        if (fav) {
            // Top Categories
            TopUserCategoriesManager.getInstance().trackCategory(item.getTaxonomyID1(), 3);

            Map<String, String> eventAttributes = new HashMap<String, String>();
            // The last-favourited date is sent as year-month-day.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date today = new Date();
            User user = RalmetoLoginManager.INSTANCE.getUser();
            // The numeric user id is added only for a logged user who has a non-empty one.
            if (user != null && !TextUtils.isEmpty(user.getUserNumericID())) {
                eventAttributes.put("user_numeric_id", user.getUserNumericID());
            }
            eventAttributes.put("date_favorited_last", dateFormat.format(today));
            eventAttributes.put("item_name_favorited_last", item.getTitle());
            eventAttributes.put("item_id_favorited_last", item.getLongID());
            eventAttributes.put("item_image_url_favorited_last", item.getPhotoUrl());
            eventAttributes.put("item_price_favorited_last", item.getPrice());

            TrackersManager.INSTANCE.trackEvent("favorite_item", eventAttributes);


            // FB
            Bundle params = new Bundle();
            params.putString("fb_currency", item.getCurrency());
            params.putString("fb_content_type", "product");
            params.putString("fb_content_id", Long.toString(item.getShortID()));
            params.putString("fb_description", item.getTitle());
            try {
                // The price is parsed as a double to give the event a value; if it is not numeric,
                // the same event is logged without a value.
                FacebookTracker.getLogger().logEvent("fb_mobile_add_to_cart", Double.valueOf(item.getPrice()), params);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                FacebookTracker.getLogger().logEvent("fb_mobile_add_to_cart", params);
            }
        }
    }

    @Override
    public void setShowFacets(boolean showFacets) {
        // Rebinding happens only when the flag actually changes.
        if(this.showFacets != showFacets) {
            this.showFacets = showFacets;
            notifyDataSetChanged();
        }
    }
	
}
