/*
 * Holds the picture, title and status text of one purchase row, found once by id in the
 * constructor. The fields are protected, so a subclass can replace them, and the getters return
 * whatever views the fields hold at the time.
 */
package com.ralmeto.adoosapp.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;

public class PurchaseViewHolder extends RecyclerView.ViewHolder {
    protected ImageView picture;
    protected TextView title, status;

    public PurchaseViewHolder(View itemView) {
        super(itemView);
        picture = (ImageView) itemView.findViewById(R.id.purchase_image);
        title = (TextView) itemView.findViewById(R.id.purchase_title);
        status = (TextView) itemView.findViewById(R.id.purchase_status);
    }

    public ImageView getPicture() {
        return picture;
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getStatus() {
        return status;
    }
}
