/*
 * Holds the views of one selected-group row: the group name plus an icon and text showing its
 * sharing state, all found once by id at construction.
 */
package com.ralmeto.adoosapp.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;

public class FBSelectedGroupViewHolder extends RecyclerView.ViewHolder {
    private View view;
    private TextView name;
    private ImageView shareStateIcon;
    private TextView shareStateText;

    public FBSelectedGroupViewHolder(View view) {
        super(view);
        // Stores the child with id item_view, not the root passed to the constructor, which stays
        // reachable as itemView from the base class.
        this.view = view.findViewById(R.id.item_view);
        name = (TextView) view.findViewById(R.id.group_name);
        shareStateText = (TextView) view.findViewById(R.id.share_state_text);
        shareStateIcon = (ImageView)  view.findViewById(R.id.share_state_icon);
    }

    public View getView() {
        return view;
    }

    public TextView getName() {
        return name;
    }

    public TextView getShareStateText() {
        return shareStateText;
    }

    public ImageView getShareStateIcon() {

        return shareStateIcon;
    }
}
