/*
 * Holds a row for one of the user's own items: the post holder's views plus a status text, an
 * overflow menu button and an action button.
 */
package com.ralmeto.adoosapp.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;

public class MyItemViewHolder extends PostViewHolder {
    private TextView status;
    private View overflowMenuButton;
    private Button actionButton;

    public MyItemViewHolder(View view) {
        super(view);
        // The base constructor first looks up its own ids. These three assignments then replace
        // picture, title and price with this layout's views, so the inherited getters return them,
        // while description keeps the base lookup.
        picture = (ImageView) view.findViewById(R.id.my_item_image);
        title = (TextView) view.findViewById(R.id.my_item_title);
        price = (TextView) view.findViewById(R.id.my_item_price);
        status = (TextView) view.findViewById(R.id.my_item_status);
        overflowMenuButton = view.findViewById(R.id.btn_item_menu);
        actionButton = (Button) view.findViewById(R.id.my_item_action);
    }

    public TextView getStatus() {
        return status;
    }

    public View getOverflowMenuButton() {
        return overflowMenuButton;
    }

    public Button getActionButton() {
        return actionButton;
    }
}
