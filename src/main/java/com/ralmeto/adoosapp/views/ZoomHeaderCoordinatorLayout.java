/*
 * Turns a downward drag, begun while the IPullZoom callback reports it is ready, into growth of a
 * header view's layout height, then animates the height back on release. onInterceptTouchEvent
 * records the press and takes over the gesture once the drag passes the touch slop; from then
 * onTouchEvent resizes the header and reports progress to the callback. Until setPullZoom is
 * called, touches pass straight through.
 */
package com.ralmeto.adoosapp.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.ralmeto.adoosapp.interfaces.IPullZoom;

/**
 * A CoordinatorLayout whose header grows, between its normal and its largest height, while the
 * user pulls down at the top of the page, and springs back on release.
 */
public class ZoomHeaderCoordinatorLayout extends CoordinatorLayout {
    private View header;
    private int minHeight;
    private int maxHeight;
    private IPullZoom pullZoom;
    /**
     * Y of the last press in this view's coordinates; pull distance is measured from it, so it
     * includes the slop.
     */
    private float downY;
    /**
     * True from the moment the gesture is taken over until release or cancel; decides whether
     * onTouchEvent handles the event.
     */
    private boolean zooming;
    /**
     * Kept so a new pull can stop a spring-back that is still running.
     */
    private ValueAnimator backAnimator;
    private final int touchSlop;

    public ZoomHeaderCoordinatorLayout(Context context) {
        this(context, null);
    }

    public ZoomHeaderCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPullZoom(View header, int minHeight, int maxHeight, IPullZoom pullZoom) {
        this.header = header;
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
        this.pullZoom = pullZoom;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (header != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getY();
                    zooming = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only a downward move beyond the slop counts; upward drags, and drags while
                    // the callback is not ready, stay with the children.
                    if (ev.getY() - downY > touchSlop && pullZoom.isReadyForPullStart()) {
                        if (backAnimator != null) {
                            // Stops a running spring-back so it does not overwrite the heights
                            // this pull sets.
                            backAnimator.cancel();
                        }
                        zooming = true;
                        // Returning true takes the gesture: the children get a cancel and later
                        // events go to onTouchEvent.
                        return true;
                    }
                    break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!zooming) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Half the finger travel, clamped: with minHeight 400 and maxHeight 600, a 300 px
                // drag gives 550, and a 600 px drag gives 700, held at 600.
                int height = Math.max(minHeight, Math.min(maxHeight, minHeight + (int) ((ev.getY() - downY) / 2)));
                setHeaderHeight(height);
                // Reports the pixels above normal height, from 0 up to maxHeight - minHeight.
                pullZoom.onPullZooming(height - minHeight);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                zooming = false;
                // Runs from the header's current height down to minHeight over the animator's
                // default duration.
                ValueAnimator back = ValueAnimator.ofInt(header.getHeight(), minHeight);
                back.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        setHeaderHeight((Integer) animation.getAnimatedValue());
                    }
                });
                back.start();
                backAnimator = back;
                pullZoom.onPullZoomEnd();
                break;
        }
        // Consumes every event while zooming, so the children see none of the pull.
        return true;
    }

    /**
     * Setting the layout params again requests a new layout, which is what actually resizes the
     * header.
     */
    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = header.getLayoutParams();
        params.height = height;
        header.setLayoutParams(params);
    }
}
