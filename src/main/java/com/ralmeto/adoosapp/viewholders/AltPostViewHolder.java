/*
 * Caches the views of a post row: image, title, normal and offer price, seller picture and name,
 * and a new-item tag. Each is found once by id in the constructor, so binding code can reuse them
 * through the getters when the row is recycled. HighlightViewHolder extends it and adds one more
 * view.
 */
package com.ralmeto.adoosapp.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;

public class AltPostViewHolder extends RecyclerView.ViewHolder {

    /**
     * Protected so subclasses such as HighlightViewHolder can reach these views directly;
     * newItemTag stays private and is reached only through its getter.
     */
    protected ImageView picture;
    protected TextView title, price, priceOffer, userName;
    protected ImageView userPicture;
    private ImageView newItemTag;

    public AltPostViewHolder(View itemView) {
        super(itemView);
        picture = (ImageView) itemView.findViewById(R.id.post_image);
        title = (TextView) itemView.findViewById(R.id.post_title);
        price = (TextView) itemView.findViewById(R.id.post_price);
        priceOffer = (TextView) itemView.findViewById(R.id.post_price_offer);
        userPicture = (ImageView) itemView.findViewById(R.id.post_user_picture);
        newItemTag = (ImageView) itemView.findViewById(R.id.newitem_tag);
        userName = (TextView) itemView.findViewById(R.id.post_user_name);
    }

    public ImageView getPicture() {
        return picture;
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getPrice() {
        return price;
    }

    public TextView getPriceOffer() {
        return priceOffer;
    }

    public ImageView getUserPicture() {
        return userPicture;
    }

    public TextView getUserName() {
        return userName;
    }

    public ImageView getNewItemTag() {
        return newItemTag;
    }

}
