/*
 * Extends the post row holder with one extra view, a promotional foreground layer looked up by id
 * after the parent has found its views.
 */
package com.ralmeto.adoosapp.viewholders;

import android.view.View;

import com.ralmeto.adoosapp.R;

public class HighlightViewHolder extends AltPostViewHolder {

    protected View promoForeground;

    public HighlightViewHolder(View itemView) {
        super(itemView);
        promoForeground = itemView.findViewById(R.id.item_promo_foreground);
    }

    public View getPromoForeground() {
        return promoForeground;
    }
}
