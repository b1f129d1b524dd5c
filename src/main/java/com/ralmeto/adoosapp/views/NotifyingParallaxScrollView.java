/*
 * Passes every scroll position change of a vertical scroll container to one optional listener,
 * along with the view itself and the new and old offsets.
 */
package com.ralmeto.adoosapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each scroll change to its listener.
 */
public class NotifyingParallaxScrollView extends ScrollView {

    /**
     * l and t are the new horizontal and vertical scroll offsets in pixels, and oldl and oldt the
     * previous ones, as the platform hands them to onScrollChanged.
     */
    public interface OnScrollChangedListener {
        void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt);
    }

    private OnScrollChangedListener onScrollChangedListener;

    public NotifyingParallaxScrollView(Context context) {
        super(context);
    }

    public NotifyingParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotifyingParallaxScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.onScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass runs first so the view's own scroll state is settled before the listener
        // sees it; with no listener set, changes go unreported.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
