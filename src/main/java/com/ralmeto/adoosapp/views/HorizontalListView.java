/*
 * Lays out an adapter's rows side by side in one horizontal strip and scrolls that strip by a
 * pixel offset. setAdapter and the data observer both rebuild every child through reload, which
 * then requests a new layout. onMeasure sizes each row to its natural width. onLayout places the
 * rows shifted left by scrollX and records the total content width, which onScroll uses to clamp
 * later scrolling. All touches go through a GestureDetector, whose scroll callback changes the
 * offset and whose confirmed single tap turns into an item click.
 */
package com.ralmeto.adoosapp.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out from left to right that scrolls sideways. A tap on a row calls the item click
 * listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Horizontal scroll offset in pixels. It stays between 0 and the content width minus the
     * view's width.
     */
    private int scrollX;
    /**
     * Sum of all child widths, updated on each layout pass. It is 0 until the first layout, so
     * scrolling before then stays at 0.
     */
    private int contentWidth;
    private final GestureDetector gestures;

    /**
     * Any change to the adapter, or its invalidation, rebuilds every child view from scratch.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            reload();
        }

        @Override
        public void onInvalidated() {
            reload();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true here makes the detector report the gesture as handled, so this
                // view goes on getting the rest of the touch sequence.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, which moves the content
                // further in. Example: contentWidth 1000 and width 400 give a range of 0 to 600,
                // so an offset of 590 scrolled by 30 becomes 600.
                scrollX = Math.max(0, Math.min(Math.max(0, contentWidth - getWidth()), scrollX + (int) distanceX));
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Children sit at the same indexes as adapter positions, because reload adds one
                // child per position in order.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is detached first, so its later changes no longer trigger a reload of
        // this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        scrollX = 0;
        reload();
    }

    private void reload() {
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // A null convertView means each row is created anew on every reload; no views are
                // recycled.
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                // addViewInLayout does not request a layout for each added child; a single
                // requestLayout follows the loop instead.
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children get an unspecified width so they take their natural width. Their height is
            // capped by the parent's height unless the parent leaves the height unspecified.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST));
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // Unless the height is exact, the strip becomes as tall as its tallest row; rows of 80 and
        // 120 give 120.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            setMeasuredDimension(getMeasuredWidth(), maxHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Example: widths 100 and 150 with scrollX 30 put the rows at -30 to 70 and 70 to 220.
        // Then x is 220, so contentWidth is 250.
        int x = -scrollX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        contentWidth = x + scrollX;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The non-short-circuit | makes both the detector and the normal dispatch see every event.
        return gestures.onTouchEvent(ev) | super.dispatchTouchEvent(ev);
    }
}
