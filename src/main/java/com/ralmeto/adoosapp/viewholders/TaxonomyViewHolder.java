/*
 * Holds one category tile: its container view, icon and name, all found once by id at
 * construction. The container is the child with id category_grid, kept apart from the root
 * itemView that the base class holds.
 */
package com.ralmeto.adoosapp.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;

public class TaxonomyViewHolder extends RecyclerView.ViewHolder {
    private ImageView icon;
    private TextView title;
    private View categoryLayout;

    public TaxonomyViewHolder(View itemView) {
        super(itemView);
        categoryLayout = itemView.findViewById(R.id.category_grid);
        icon = (ImageView) itemView.findViewById(R.id.category_icon);
        title = (TextView) itemView.findViewById(R.id.category_name);
    }

    public View getLayout() {
        return categoryLayout;
    }

    public ImageView getIcon() {
        return icon;
    }

    public TextView getTitle() {
        return title;
    }

}
