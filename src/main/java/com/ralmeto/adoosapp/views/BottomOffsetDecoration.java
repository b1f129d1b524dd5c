/*
 * Adds bottomOffset pixels of space below the item at the last adapter position and no space below
 * any other item.
 */
package com.ralmeto.adoosapp.views;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves the given space, in pixels, below the last item of the list.
 */
public class BottomOffsetDecoration extends RecyclerView.ItemDecoration {
    private final int bottomOffset;

    public BottomOffsetDecoration(int bottomOffset) {
        this.bottomOffset = bottomOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The superclass call sets the rect to zero, so every item except the last gets no extra
        // space.
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // With an empty list, the last index would be -1, which also matches a view that has no
        // adapter position, so the count check is needed. With 10 items, only position 9 gets the
        // offset.
        if (state.getItemCount() > 0 && position == state.getItemCount() - 1) {
            outRect.set(0, 0, 0, bottomOffset);
        }
    }
}
