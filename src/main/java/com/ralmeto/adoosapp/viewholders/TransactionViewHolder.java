/*
 * Holds the image, title, date and price views of one transaction row. The fields are final and
 * set once in the constructor, so each holder stays bound to the views of the row it was created
 * for, and binding code changes only their content through the getters.
 */
package com.ralmeto.adoosapp.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;

public class TransactionViewHolder extends RecyclerView.ViewHolder {
    private final ImageView mImage;
    private final TextView mTitle;
    private final TextView mDate;
    private final TextView mPrice;

    public TransactionViewHolder(View view) {
        super(view);
        mImage = (ImageView) view.findViewById(R.id.transaction_item_image);
        mTitle = (TextView) view.findViewById(R.id.transaction_item_text);
        mDate = (TextView) view.findViewById(R.id.transaction_item_date);
        mPrice = (TextView) view.findViewById(R.id.transaction_item_price);
    }

    public ImageView getImage() {
        return mImage;
    }

    public TextView getTitle() {
        return mTitle;
    }

    public TextView getDate() {
        return mDate;
    }

    public TextView getPrice() {
        return mPrice;
    }

}
