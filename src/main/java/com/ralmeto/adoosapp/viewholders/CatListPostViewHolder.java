/*
 * Caches the views of one listing row in a category list: text for title, price, location, specs
 * and date, a picture, a photo gallery pager with previous and next arrows, and chat, call and
 * like buttons. All are looked up once in the constructor, and callers then bind data through the
 * getters.
 */
package com.ralmeto.adoosapp.viewholders;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.views.SearchListItemGalleryViewPager;

public class CatListPostViewHolder extends RecyclerView.ViewHolder {
    private TextView title, price, location, specs, date;
    private ImageView picture;
    private SearchListItemGalleryViewPager gallery;
    private ImageView swipeArrowPrevious, swipeArrowNext, chat, call, like;

    public CatListPostViewHolder(View view) {
        super(view);
        title = (TextView) view.findViewById(R.id.item_title);
        price = (TextView) view.findViewById(R.id.item_price);
        location = (TextView) view.findViewById(R.id.item_location);
        specs = (TextView) view.findViewById(R.id.item_specs);
        date = (TextView) view.findViewById(R.id.item_date);
        picture = (ImageView) view.findViewById(R.id.item_image);
        // Cast to the app's own gallery pager type, so the view with this id must be that class or
        // the cast throws ClassCastException.
        gallery = (SearchListItemGalleryViewPager) view.findViewById(R.id.item_photo_gallery);
        swipeArrowPrevious = (ImageView) view.findViewById(R.id.swipe_arrow_previous);
        swipeArrowNext = (ImageView) view.findViewById(R.id.swipe_arrow_next);
        chat = (ImageView) view.findViewById(R.id.btn_message);
        call = (ImageView) view.findViewById(R.id.btn_call);
        like = (ImageView) view.findViewById(R.id.btn_fav);
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getPrice() {
        return price;
    }

    public TextView getLocation() {
        return location;
    }

    public TextView getSpecs() {
        return specs;
    }

    /**
     * Marked nullable because findViewById returns null when the inflated layout has no view with
     * this id, so callers must check before use; the same holds for the gallery, arrows, chat,
     * call and like getters below.
     */
    @Nullable
    public ImageView getPicture() {
       return picture;
    }

    @Nullable
    public SearchListItemGalleryViewPager getGallery() {
        return gallery;
    }

    @Nullable
    public ImageView getSwipeArrowPrevious() {
        return swipeArrowPrevious;
    }

    @Nullable
    public ImageView getSwipeArrowNext() {
        return swipeArrowNext;
    }

    @Nullable
    public ImageView getChat() { return chat; }

    @Nullable
    public ImageView getCall() {
        return call;
    }

    @Nullable
    public ImageView getLike() {
        return like;
    }

    public TextView getDate() {
        return date;
    }
}
