package com.ralmeto.adoosapp.layoutmanagers;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A GridLayoutManager built with a span count and an orientation, not reversed.
 */
public class RalmetoGridLayoutManager extends GridLayoutManager {

    public RalmetoGridLayoutManager(Context context, int spanCount, int orientation) {
        super(context, spanCount, orientation, false);
    }
}
