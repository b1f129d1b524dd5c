/*
 * A fragment pager adapter whose getCount returns zero, so a pager using it has no pages to show.
 */
package com.ralmeto.adoosapp.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class SavedSearchesTabsAdapter extends FragmentPagerAdapter {
    public SavedSearchesTabsAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return 0;
    }
}
