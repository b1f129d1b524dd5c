/*
 * Pages three fragments in a fixed order: messages at 0, home at 1 and filters at 2. The list
 * starts with new instances, and instantiateItem replaces each entry with the fragment that the
 * superclass actually returns, so getHomeFragment gives the live instance even after state
 * restore. setPrimaryItem records which page is currently shown.
 */
package com.ralmeto.adoosapp.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.ralmeto.adoosapp.fragments.FiltersFragment;
import com.ralmeto.adoosapp.fragments.HomeFragment;
import com.ralmeto.adoosapp.fragments.LayerMessagesFragment;
import com.sbrukhanda.fragmentviewpager.adapters.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Must match the index at which HomeFragment is added in the constructor, or the cast in
     * getHomeFragment fails.
     */
    public static final int HOME_FRAGMENT_POSITION = 1;
    private List<Fragment> fragments;
    private Fragment currentFragment;

    public HomePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);

        fragments = new ArrayList<>();

        fragments.add(new LayerMessagesFragment());
        fragments.add(new HomeFragment());
        fragments.add(new FiltersFragment());
    }

    @Override
    public Fragment instantiateFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // The superclass may return a restored fragment rather than the list's original, so the
        // list is updated to point at it.
        fragments.set(position, fragment);
        return fragment;
    }

    public HomeFragment getHomeFragment() {
        return (HomeFragment) fragments.get(HOME_FRAGMENT_POSITION);
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (getCurrentFragment() != object) {
            // Holds the page last made primary; it stays null until the first call.
            currentFragment = ((Fragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }
}
