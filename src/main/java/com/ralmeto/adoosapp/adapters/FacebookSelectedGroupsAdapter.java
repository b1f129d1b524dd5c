/*
 * Binds a map of Facebook groups to a RecyclerView list, one row per entry, showing each group's
 * name and an icon and label for its share state. The constructor copies the map's entries into a
 * list, so row order is the map's iteration order and entries added to the map later are not
 * shown. Rows for groups in the not-member state open NotMemberActivity with the group and the
 * post id. Rows in any other state have no click action.
 */
package com.ralmeto.adoosapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.NotMemberActivity;
import com.ralmeto.adoosapp.models.FacebookGroup;
import com.ralmeto.adoosapp.viewholders.FBSelectedGroupViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FacebookSelectedGroupsAdapter extends RecyclerView.Adapter<FBSelectedGroupViewHolder> {


    /**
     * Raw list of Map.Entry<String, FacebookGroup> objects taken from the constructor's map;
     * onBindViewHolder casts each element back to that entry type.
     */
    private List groups;
    private Context context;
    /**
     * Sent as the "postId" extra when a not-member row is tapped.
     */
    private Long postId;

    public FacebookSelectedGroupsAdapter(Context context, Map<String, FacebookGroup> groups, Long postId) {
        this.context = context;
        this.groups = new ArrayList();
        this.groups.addAll(groups.entrySet());
        this.postId = postId;
    }

    @Override
    public FBSelectedGroupViewHolder onCreateViewHolder(ViewGroup parent,
                                                        int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fb_selected_group_item_view, parent, false);
        FBSelectedGroupViewHolder vh = new FBSelectedGroupViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final FBSelectedGroupViewHolder holder, int position) {

        final FacebookGroup group = ((Map.Entry<String, FacebookGroup>) groups.get(position)).getValue();

        holder.getName().setText(group.getName());
        // Holders are recycled, so a listener set for a not-member group must be cleared before
        // this holder is bound to a group in another state.
        holder.getView().setOnClickListener(null);
        // Share states: 1 shared, 5 pending, 2 not a member, 3 connection error, 4 error
        if (group.getShareState() == FacebookGroup.STATE_POST_PUBLISHED) {
            // Published groups show only the green check icon; the empty text clears any label
            // left from an earlier binding of this holder.
            holder.getShareStateText().setText("");
            holder.getShareStateText().setTextColor(Color.GREEN);
            holder.getShareStateIcon().setImageResource(R.drawable.check);
            holder.getShareStateIcon().setColorFilter(Color.GREEN);
        } else if (group.getShareState() == FacebookGroup.STATE_PENDING) {
            holder.getShareStateText().setText(R.string.MJC4KD);
            holder.getShareStateText().setTextColor(ContextCompat.getColor(context, R.color.orange));
            holder.getShareStateIcon().setImageResource(R.drawable.check);
            holder.getShareStateIcon().setColorFilter(ContextCompat.getColor(context, R.color.orange));
        } else {
            if (group.getShareState() == FacebookGroup.STATE_NOT_MEMBER) {
                holder.getShareStateText().setText(R.string.MGYY1A);
                holder.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, NotMemberActivity.class);
                        intent.putExtra("group", group);
                        intent.putExtra("postId", postId);
                        context.startActivity(intent);
                    }
                });
            } else if (group.getShareState() == FacebookGroup.STATE_CONNECTION_ERROR) {
                holder.getShareStateText().setText("*Connection error*");
            } else if (group.getShareState() == FacebookGroup.STATE_UNKNOWN_ERROR) {
                holder.getShareStateText().setText("*Error*");
            }
            // Not-member, connection error, unknown error and any other unmatched state all share
            // the red warning styling set here.
            holder.getShareStateText().setTextColor(Color.RED);
            holder.getShareStateIcon().setImageResource(R.drawable.ic_warning);
            holder.getShareStateIcon().setColorFilter(Color.RED);
        }

    }


    @Override
    public int getItemCount() {
        return groups.size();
    }
}
