package com.ralmeto.adoosapp.views;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing for linear lists: each item after the first leadingRows positions gets the given
 * horizontal and vertical space.
 */
public class ListSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int horizontal;
    private final int vertical;
    private final int leadingRows;

    public ListSpacingItemDecoration(int horizontal, int vertical, int leadingRows) {
        this.horizontal = horizontal;
        this.vertical = vertical;
        this.leadingRows = leadingRows;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) < leadingRows) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(horizontal, vertical, horizontal, 0);
        }
    }
}
