// Stand-in for FragmentViewPager's adapter (com.sbrukhanda.fragmentviewpager.adapters.FragmentStatePagerAdapter),
// working: the support library's FragmentStatePagerAdapter whose pages come from instantiateFragment,
// and which tells a page that is a FragmentVisibilityListener when it becomes, or stops being, the
// shown page. A new page is told once the pager's update is done (its view then exists); while the
// pager is invisible no page is shown.
package com.sbrukhanda.fragmentviewpager.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.sbrukhanda.fragmentviewpager.FragmentVisibilityListener;

public abstract class FragmentStatePagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

    private Object primary;
    private Object shown;
    private boolean pagerVisible = true;

    public FragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public abstract Fragment instantiateFragment(int position);

    @Override
    public Fragment getItem(int position) {
        return instantiateFragment(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        primary = object;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        if (pagerVisible && primary != shown) {
            show(primary);
        }
    }

    /** Called by the FragmentViewPager when the pager as a whole is shown or hidden. */
    public void setPagerVisible(boolean visible) {
        pagerVisible = visible;
        show(visible ? primary : null);
    }

    private void show(Object page) {
        if (page == shown) {
            return;
        }
        if (shown instanceof FragmentVisibilityListener) {
            ((FragmentVisibilityListener) shown).onFragmentInvisible();
        }
        shown = page;
        if (shown instanceof FragmentVisibilityListener) {
            ((FragmentVisibilityListener) shown).onFragmentVisible();
        }
    }
}
