package com.ralmeto.adoosapp.views;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Separates grid cells by a left and a top line of the given sizes; the first leadingRows
 * positions (headers, ads) get no offset.
 */
public class GridItemOffsetDecoration extends RecyclerView.ItemDecoration {
    private final int left;
    private final int top;
    private final int leadingRows;

    public GridItemOffsetDecoration(int left, int top, int leadingRows) {
        this.left = left;
        this.top = top;
        this.leadingRows = leadingRows;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) < leadingRows) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(left, top, 0, 0);
        }
    }
}
