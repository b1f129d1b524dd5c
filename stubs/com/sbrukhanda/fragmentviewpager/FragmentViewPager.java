// Stand-in for FragmentViewPager (com.sbrukhanda.fragmentviewpager.FragmentViewPager), working: a
// ViewPager whose paging can be switched off, and which passes the pager's own visibility
// (notifyPagerVisible / notifyPagerInvisible, e.g. from onResume / onPause) to the current page
// through its adapters.FragmentStatePagerAdapter.
package com.sbrukhanda.fragmentviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sbrukhanda.fragmentviewpager.adapters.FragmentStatePagerAdapter;

public class FragmentViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public FragmentViewPager(Context context) {
        super(context);
    }

    public FragmentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    public void notifyPagerVisible() {
        if (getAdapter() instanceof FragmentStatePagerAdapter) {
            ((FragmentStatePagerAdapter) getAdapter()).setPagerVisible(true);
        }
    }

    public void notifyPagerInvisible() {
        if (getAdapter() instanceof FragmentStatePagerAdapter) {
            ((FragmentStatePagerAdapter) getAdapter()).setPagerVisible(false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
