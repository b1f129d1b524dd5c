/*
 * Adds a milestone text view to the base post holder, which has already looked up its own post
 * views by id before this one is found.
 */
package com.ralmeto.adoosapp.viewholders;

import android.view.View;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;

public class MilestoneViewHolder extends PostViewHolder{
    private TextView milestoneMessage;

    public MilestoneViewHolder(View itemView) {
        super(itemView);
        milestoneMessage = (TextView) itemView.findViewById(R.id.milestone_text);
    }

    public TextView getMilestoneMessage() {
        return milestoneMessage;
    }
}
