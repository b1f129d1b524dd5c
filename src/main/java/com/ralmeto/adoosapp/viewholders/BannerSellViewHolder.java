/*
 * Holds the sell button of a banner row, found once by id at construction so an adapter can attach
 * its click handling through getSellButton.
 */
package com.ralmeto.adoosapp.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.ralmeto.adoosapp.R;

public class BannerSellViewHolder extends RecyclerView.ViewHolder {

   Button sellButton;

    public BannerSellViewHolder(View itemView) {
        super(itemView);
        sellButton = (Button) itemView.findViewById(R.id.sell_banner_button);
    }

    public Button getSellButton() {
        return sellButton;
    }

}
