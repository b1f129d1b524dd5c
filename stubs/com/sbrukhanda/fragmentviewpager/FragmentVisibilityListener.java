// Stand-in for FragmentViewPager's listener (com.sbrukhanda.fragmentviewpager.FragmentVisibilityListener):
// a page fragment told when it becomes the visible page of a visible pager, and when it stops being so.
package com.sbrukhanda.fragmentviewpager;

public interface FragmentVisibilityListener {
    void onFragmentVisible();

    void onFragmentInvisible();
}
