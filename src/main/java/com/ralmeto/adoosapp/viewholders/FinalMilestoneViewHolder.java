/*
 * Holds the button at the final milestone row and can reveal an extra text block inside the same
 * row on request.
 */
package com.ralmeto.adoosapp.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralmeto.adoosapp.R;

public class FinalMilestoneViewHolder extends RecyclerView.ViewHolder {

   Button searchWiderButton;

    public FinalMilestoneViewHolder(View itemView) {
        super(itemView);
        searchWiderButton = (Button) itemView.findViewById(R.id.final_milestone_button);
    }

    public Button getSearchWiderButton() {
        return searchWiderButton;
    }
    /**
     * Finds the layout by id on each call and sets it visible; no method here hides it again, so a
     * reused holder keeps it shown.
     */
    public void showExcuseText() {
        LinearLayout excuseLayout = (LinearLayout) itemView.findViewById(R.id.excuse_layout_milestone);
        excuseLayout.setVisibility(View.VISIBLE);
    }

}
