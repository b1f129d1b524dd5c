/*
 * Holds the views of one like entry: the liked item's picture, the liking user's picture and name,
 * and the like date shown in the app's relative time text view. Each is found once by id at
 * construction.
 */
package com.ralmeto.adoosapp.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.views.RelativeTimeTextView;

public class LikeViewHolder extends RecyclerView.ViewHolder {
    private ImageView itemPicture;
    private ImageView userPicture;
    private TextView userName;
    private RelativeTimeTextView likeDate;

    public LikeViewHolder(View v) {
        super(v);
        itemPicture = (ImageView) v.findViewById(R.id.item_picture);
        userPicture = (ImageView) v.findViewById(R.id.user_picture);
        userName = (TextView) v.findViewById(R.id.user_name);
        // Cast to the app's RelativeTimeTextView, so the view with this id in the layout must be
        // of that class.
        likeDate = (RelativeTimeTextView) v.findViewById(R.id.like_date);
    }

    public ImageView getItemPicture() {
        return itemPicture;
    }

    public ImageView getUserPicture() {
        return userPicture;
    }

    public TextView getUserName() {
        return userName;
    }

    public RelativeTimeTextView getLikeDate() {
        return likeDate;
    }
}
