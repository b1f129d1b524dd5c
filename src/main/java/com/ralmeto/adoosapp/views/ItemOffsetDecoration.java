package com.ralmeto.adoosapp.views;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces the items of a grid: half the spacing on each side, so neighbours are one spacing apart,
 * plus the top offset. The first leadingRows positions (headers, ads) get no offset.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int top;
    private final int leadingRows;

    public ItemOffsetDecoration(int spacing, int top, int leadingRows) {
        this.spacing = spacing;
        this.top = top;
        this.leadingRows = leadingRows;
    }

    public ItemOffsetDecoration(int spacing, int top) {
        this(spacing, top, 0);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) < leadingRows) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int half = spacing / 2;
        outRect.set(half, top + half, half, half);
    }
}
