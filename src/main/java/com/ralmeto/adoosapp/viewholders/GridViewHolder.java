/*
 * Caches the views of one grid cell for a listing: title, price and location text, the item
 * picture, and like and chat icons. Each is resolved once by id in the constructor and returned by
 * the getters, so a recycled cell can be rebound without searching the view tree again.
 */
package com.ralmeto.adoosapp.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;

public class GridViewHolder extends RecyclerView.ViewHolder {
    private TextView title, price, location;
    private ImageView picture;
    private ImageView like, chat;

    public GridViewHolder(View view) {
        super(view);
        title = (TextView) view.findViewById(R.id.item_title);
        price = (TextView) view.findViewById(R.id.item_price);
        location = (TextView) view.findViewById(R.id.item_location);
        picture = (ImageView) view.findViewById(R.id.item_image);
        like = (ImageView) view.findViewById(R.id.item_like);
        chat = (ImageView) view.findViewById(R.id.item_chat);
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

    public ImageView getPicture() {
        return picture;
    }

    public ImageView getLike() { return like; }

    public ImageView getChat() {
        return chat;
    }
}
