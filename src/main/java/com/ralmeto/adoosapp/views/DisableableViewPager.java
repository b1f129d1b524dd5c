package com.ralmeto.adoosapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sbrukhanda.fragmentviewpager.FragmentViewPager;

/**
 * A FragmentViewPager whose paging can be switched off, either wholly or only for swipes to the
 * right (the finger moving right, towards the previous page), and that tells whether paging is on.
 */
public class DisableableViewPager extends FragmentViewPager {
    private boolean pagingEnabled = true;
    private boolean swipeToRightEnabled = true;
    private float downX;

    public DisableableViewPager(Context context) {
        super(context);
    }

    public DisableableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPagingEnabled(boolean enabled) {
        super.setPagingEnabled(enabled);
        this.pagingEnabled = enabled;
    }

    public boolean isPagingEnabled() {
        return pagingEnabled;
    }

    public void setSwipeToRightEnabled(boolean enabled) {
        this.swipeToRightEnabled = enabled;
    }

    private boolean allowed(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (!swipeToRightEnabled && ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getX() > downX) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return allowed(ev) && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return allowed(ev) && super.onTouchEvent(ev);
    }
}
