/*
 * Feeds a RecyclerView of liked items: when offer likes exist, a header row at position 0 that can
 * host caller-supplied views is followed by one row per like; otherwise a single placeholder row
 * is shown. The constructor sorts incoming likes into the offer list and measures a third of the
 * screen width, and the view-type, count and sizing methods rely on both. Each row loads a photo
 * through ImageLoader using a query string and minimum height derived from a random pixel height,
 * shows the offer price beside the struck-through original price, and on click fetches the full
 * item over the network before opening DisplayAdActivity.
 */
package com.ralmeto.adoosapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.DisplayAdActivity;
import com.ralmeto.adoosapp.models.RalmetoItem;
import com.ralmeto.adoosapp.models.Like;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.viewholders.MyLikeViewHolder;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class MyLikesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    public static final int TYPE_LIKE_OFFER = 1;
    public static final int TYPE_LIKE_OFFER_HEADER = 0;
    public static final int TYPE_LIKE_NO_OFFER = 3;
    public static final int TYPE_LIKE_NO_OFFER_HEADER = 2;
    public static final int TYPE_NO_LIKES = 4;

    /**
     * Filled by loadLikes with every like whose type is non-zero; its size drives the row count
     * and positions.
     */
    private List<Like> mLikesWithOffer = new ArrayList<>();
    private List<Like> mLikesNoOffer = new ArrayList<>();

    private Context mContext;
    private RecyclerView mRecycler;

    private int mTextColor;

    /**
     * A third of the screen width in pixels, used as the row width when an image view has not been
     * laid out yet.
     */
    private int mViewWidth;

    /**
     * One span instance shared by every bound row to strike through the original price.
     */
    private static final StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();

    /**
     * Views the caller wants placed at the top of the header row; may be null, in which case the
     * header only has its own layout.
     */
    private List<View> mHeaderViews = new ArrayList<>();

    public MyLikesAdapter(Context context, List<Like> likes, RecyclerView recyclerView, @Nullable List<View> optional_views) {
        this.mContext = context;
        this.mRecycler = recyclerView;
        this.mHeaderViews = optional_views;
        this.mTextColor = ContextCompat.getColor(this.mContext, R.color.google_red);
        loadLikes(likes);
        loadWidth();

    }

    private void loadWidth() {
        // The context is cast to Activity to reach its window manager, so the adapter must be
        // built with an Activity context.
        Display display = ((Activity)this.mContext).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // With a screen 1080 pixels wide this stores 360.
        mViewWidth = size.x / 3;
    }

    protected void loadLikes(List<Like> list) {
        for (Like l : list) {
            // A like of type 0 is not added to either list, so it never produces a row.
            if (l.getType() != 0) {
                mLikesWithOffer.add(l);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With both lists empty, every position, in practice the single position 0, is the
        // placeholder row.
        if (mLikesWithOffer.size() == 0 && mLikesNoOffer.size() == 0) return TYPE_NO_LIKES;

        // Position 0 is the header only when there is at least one offer; rows 1 through the offer
        // count are offer rows.
        if (position == 0 && mLikesWithOffer.size() > 0) return TYPE_LIKE_OFFER_HEADER;
        // With 3 offers, positions 1, 2 and 3 return TYPE_LIKE_OFFER and map to list indexes 0, 1
        // and 2 in onBindViewHolder.
        if (position <= mLikesWithOffer.size() && mLikesWithOffer.size() > 0) return TYPE_LIKE_OFFER;

        return -1;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        View v;
        switch (viewType) {
            case TYPE_LIKE_OFFER_HEADER:
                // Inflated against mRecycler rather than parent, with attachToRoot false, and only
                // the inner header_my_likes group becomes the row.
                ViewGroup viewHeader = (ViewGroup) LayoutInflater.from(this.mContext).inflate(R.layout.header_my_likes, mRecycler, false);
                ViewGroup vg_header = (ViewGroup) viewHeader.findViewById(R.id.header_my_likes);
                if (!mLikesWithOffer.isEmpty() && mHeaderViews != null) {
                    // Each view is inserted at index 0 in turn, so the last view in the list ends
                    // up at the top; removeView only detaches a view from this group, so a view
                    // still held by another parent cannot be added.
                    for (View view : mHeaderViews) {
                        vg_header.removeView(view);
                        vg_header.addView(view, 0);
                    }
                }
                viewHolder = new RecyclerView.ViewHolder(vg_header) {};
                break;
            case TYPE_LIKE_OFFER:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.myviews_row, parent, false);
                viewHolder = new MyLikeViewHolder(v);
                break;
            // Builds the placeholder row the same way as the header, but adds the caller's views
            // whether or not there are offers.
            case TYPE_NO_LIKES:
                ViewGroup view = (ViewGroup) LayoutInflater.from(this.mContext).inflate(R.layout.header_my_likes, mRecycler, false);
                ViewGroup vg = (ViewGroup) view.findViewById(R.id.header_my_likes);
                if (mHeaderViews != null) {
                    for (View view1 : mHeaderViews) {
                        vg.removeView(view1);
                        vg.addView(view1, 0);
                    }
                }
                viewHolder = new RecyclerView.ViewHolder(vg) {};
                break;


        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The type is looked up again in the switch below, so both lookups give the same value for
        // a position.
        int type = getItemViewType(position);

        // Holders are recycled, so the header text is hidden on every bind and shown again only
        // for the placeholder row.
        TextView textView = (TextView) holder.itemView.findViewById(R.id.header_my_likes_text);
        if (textView != null) textView.setVisibility(View.GONE);

        switch (getItemViewType(position)) {
            case -1:
                break;
            case TYPE_LIKE_OFFER:
                // Offset by 1 because position 0 is the header row.
                bindOffer((MyLikeViewHolder)holder, mLikesWithOffer.get(position - 1));
                break;
            case TYPE_LIKE_NO_OFFER:
                // Uses getNoOfferOffset to skip the header, the offer rows and the second header
                // before indexing the second list.
                bindNoOffer((MyLikeViewHolder)holder, mLikesNoOffer.get(position - getNoOfferOffset()));
                break;
            // The placeholder text depends on login state: a string resource when no user is
            // logged in, a fixed English sentence otherwise.
            case TYPE_NO_LIKES:
                textView.setVisibility(View.VISIBLE);
                if (!RalmetoLoginManager.INSTANCE.isUserLogged()) {
                    textView.setText(R.string.MENXCX);
                } else {
                    textView.setText("You don't have any likes items nor any new offers*");
                }
                break;


        }
    }

    protected int getNoOfferOffset() {
        // With 3 offers the offset is 5 (header, three rows, second header); with no offers it is
        // 1.
        return mLikesWithOffer.size() > 0? mLikesWithOffer.size() + 2 : 1;
    }

    protected void bindOffer(MyLikeViewHolder holder, final Like like ) {

        // Images are cached in memory and on disk, decoded as RGB_565, and a light gray
        // placeholder shows while loading.
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.placeholder_light_gray)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        // The random pixel height decides the query: e.g. at density 2.0 the height lies between
        // 200 and 400, so 250 divided by a height under 250 exceeds 1 and adds h=250, while
        // heights of 250 or more give only w=150.
        ImageLoader.getInstance().displayImage(like.getItem().getPhotoUrl(getImgixParams(250f / getRandomViewHeightInDP())), holder.getImageView(), displayOptions);

        // Separator, offer price and title are made visible because a recycled holder may have
        // hidden them.
        holder.getSeparator().setVisibility(View.VISIBLE);
        holder.getPriceOffer().setVisibility(View.VISIBLE);
        holder.getPriceOffer().setText(like.getFormattedOfferPrice());

        holder.getTitle().setVisibility(View.VISIBLE);
        holder.getTitle().setText(like.getItem().getTitle());
        // Set as SPANNABLE so the text can be cast to Spannable below to strike through the whole
        // original price.
        holder.getPrice().setText(like.getItem().getFormattedPrice(), TextView.BufferType.SPANNABLE);
        holder.getPrice().setTextColor(mTextColor);

        ((Spannable) holder.getPrice().getText()).setSpan(STRIKE_THROUGH_SPAN, 0, like.getItem().getFormattedPrice().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        // Sizing and click handling are shared with bindNoOffer.
        setMinHeight(holder, like);
        bindListener(holder, like);
    }

    private void setMinHeight(MyLikeViewHolder holder, Like like) {
        // A width of 0 means the image view is not laid out yet, so the stored third of the screen
        // width is used instead.
        if (holder.getImageView().getWidth() > 0) {
            // A ratio of exactly 1 gets a fresh random height, so square images vary in height
            // from bind to bind.
            if (like.getItem().getImageRatio() == 1) {
                holder.getImageView().setMinimumHeight(getRandomViewHeightInDP());

            } else {
                // The ratio is capped at 1.15 before dividing: width 300 with ratio 1.5 gives 300
                // / 1.15, about 260, while ratio 0.75 gives 400.
                holder.getImageView().setMinimumHeight((int)(holder.getImageView().getWidth() / Math.min(1.15, like.getItem().getImageRatio())));
            }
        } else {
            holder.getImageView().setMinimumHeight((int)(mViewWidth / Math.min(1.15, like.getItem().getImageRatio())));
        }
    }

    /**
     * A new listener is set on each bind, replacing the one left by the like the recycled holder
     * showed before.
     */
    private void bindListener(MyLikeViewHolder holder, final Like like) {

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayPost(like);
            }
        });
    }

    private void displayPost(final Like like) {
        // Requests the full item by its long ID so that DisplayAdActivity receives a complete item
        // rather than the partial one in the like.
        RequestBuilder builder = new RequestBuilder(Request.Method.GET,
                RalmetoUrls.INSTANCE.getItemsUrl(like.getItem().getLongID()),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The org.json response is turned into text and parsed again so Gson can
                        // map it onto RalmetoItem.
                        JsonParser parser = new JsonParser();
                        JsonObject obj = parser.parse(response.toString()).getAsJsonObject();
                        Gson gson = new Gson();
                        RalmetoItem item = gson.fromJson(obj, RalmetoItem.class);
                        // Copies the like's counteroffer onto the fetched item so the detail
                        // screen can show the offer.
                        item.likeOffer = like.getCounteroffer();
                        Intent intent = new Intent(MyLikesAdapter.this.mContext, DisplayAdActivity.class);
                        intent.putExtra("postPreload", item);
                        intent.putExtra("postId", item.getLongID());
                        // CLEAR_TOP with SINGLE_TOP reuses an existing DisplayAdActivity on the
                        // back stack instead of stacking a new one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        MyLikesAdapter.this.mContext.startActivity(intent);

                    }
                },
                new Response.ErrorListener() {
                    // On a failed request a short message is shown and no screen opens.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(MyLikesAdapter.this.mContext, "Could not load this item, please try again", Toast.LENGTH_SHORT).show();
                    }
                });
        // The request runs asynchronously; nothing opens until one of the listeners above is
        // called.
        builder.enqueue();
    }

    /**
     * Binds a like without an offer: same image loading as bindOffer, but the price is shown in
     * white and the offer price is hidden.
     */
    protected void bindNoOffer(MyLikeViewHolder holder, Like like) {
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.placeholder_light_gray)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        ImageLoader.getInstance().displayImage(like.getItem().getPhotoUrl(getImgixParams(250f / getRandomViewHeightInDP())), holder.getImageView(), displayOptions);


        holder.getPrice().setTextColor(ContextCompat.getColor(this.mContext, R.color.white));
        holder.getPrice().setText(like.getItem().getFormattedPrice());
        holder.getPriceOffer().setVisibility(View.GONE);

        setMinHeight(holder, like);
        bindListener(holder, like);
    }

    /**
     * Returns the query string appended to the photo URL; only a ratio above 1 adds the height
     * bound.
     */
    private String getImgixParams(float imageRatio){
        if(imageRatio>1){
            return "?w=150&h=250";
        }else {
            return "?w=150";
        }
    }

    /**
     * Returns a pixel height chosen uniformly from the pixel equivalents of 100 through 200 dp, a
     * new value on every call.
     */
    private int getRandomViewHeightInDP() {
        int minHeight = convertDpToPixel(100);
        int maxHeight = convertDpToPixel(200);
        Random r = new Random();
        // nextInt excludes its bound, so the + 1 makes maxHeight itself reachable.
        int viewHeightInDP = minHeight + r.nextInt(maxHeight - minHeight + 1);
        Log.d("LikesAdapter", "RndHeight: " + viewHeightInDP);
        return viewHeightInDP;
    }

    private int convertDpToPixel(int size) {
        int densityDpi = Resources.getSystem().getDisplayMetrics().densityDpi;
        // Uses the system display metrics; 480 dpi gives a factor of 3.0, so 100 becomes 300
        // pixels.
        float mDensity = densityDpi / 160f;
        return Math.round(mDensity * size);
    }

    @Override
    public int getItemCount() {
        int items = 0;
        if (mLikesWithOffer.isEmpty() && mLikesNoOffer.isEmpty()) {
            items +=  1;

        } else {
            // Each non-empty list adds one header row plus its items: 3 offers and no others give
            // 1 + 3 = 4 rows, and two empty lists give the single placeholder row.
            items += (mLikesNoOffer.isEmpty() ? 0 : 1) + (mLikesWithOffer.isEmpty() ? 0 : 1) + mLikesNoOffer.size() + mLikesWithOffer.size();
        }
        return items;
    }
}
