package com.ralmeto.adoosapp.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The photo pager of a list row. While the user touches it, the list around it does not take the
 * gesture, so horizontal swipes move the photos.
 */
public class SearchListItemGalleryViewPager extends ViewPager {

    public SearchListItemGalleryViewPager(Context context) {
        super(context);
    }

    public SearchListItemGalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(ev);
    }
}
