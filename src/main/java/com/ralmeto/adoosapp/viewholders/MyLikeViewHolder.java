/*
 * Holds the views of one liked item tile: an image, a price, a second price text, a title and a
 * separator line, all found once by id when built.
 */
package com.ralmeto.adoosapp.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;

public class MyLikeViewHolder extends RecyclerView.ViewHolder {
    private ImageView mImageView;
    private TextView mPrice;
    private final TextView mTitle;
    private View mSeparator;
    /**
     * Bound to the view with id myviews_title and returned by getPriceOffer, while the title
     * getter returns the view with id myviews_title_hidden; go by these ids when changing the
     * layout.
     */
    private TextView mPriceStrike; //myviews_title

    public MyLikeViewHolder(View view) {
        super(view);
        mImageView = (ImageView) view.findViewById(R.id.myviews_image);
        mPrice = (TextView) view.findViewById(R.id.myviews_subtitle);
        mTitle = (TextView) view.findViewById(R.id.myviews_title_hidden);
        mSeparator = view.findViewById(R.id.line_separator);
        mPriceStrike = (TextView) view.findViewById(R.id.myviews_title);
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public TextView getPrice() {
        return mPrice;
    }

    public TextView getPriceOffer() {
        return mPriceStrike;
    }

    public TextView getTitle() {
        return mTitle;
    }

    public View getSeparator() { return mSeparator; }

}
