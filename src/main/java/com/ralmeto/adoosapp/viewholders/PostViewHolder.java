/*
 * Base holder for a post card: it looks up the picture, title, price and description by id and
 * exposes them through getters. Its fields are protected so subclasses such as MyItemViewHolder
 * can replace them with views from their own layouts.
 */
package com.ralmeto.adoosapp.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;

public class PostViewHolder extends RecyclerView.ViewHolder {
    protected ImageView picture;
    protected TextView title, price, description;
    private ImageView star;
    public PostViewHolder(View itemView) {
        super(itemView);
        picture = (ImageView) itemView.findViewById(R.id.mainv3_postimage);
        title = (TextView) itemView.findViewById(R.id.mainv3_postdata_title);
        price = (TextView) itemView.findViewById(R.id.mainv3_postdata_price);
        // Resolved from item_description, unlike the mainv3 ids above; if the layout lacks that
        // id, the field is null.
        description = (TextView) itemView.findViewById(R.id.item_description);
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

    public ImageView getStar() {
        return star;
    }

    public TextView getDescription() {
        return description;
    }
}
