/*
 * Holds the single text view of a promotion banner row, looked up once by id when the holder is
 * created and handed out by getTextView.
 */
package com.ralmeto.adoosapp.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;

public class BannerPromoteViewHolder extends RecyclerView.ViewHolder {

    private TextView text;

    public BannerPromoteViewHolder(View itemView) {
        super(itemView);
        text = (TextView) itemView.findViewById(R.id.promote_banner_text);
    }

    public TextView getTextView() {
        return text;
    }

}
