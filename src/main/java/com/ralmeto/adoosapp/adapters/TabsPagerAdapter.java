/*
 * A two-page pager whose pages are plain views, inflated from the tab_signin and tab_signup
 * layouts and titled from two string resources. instantiateItem adds each view to the container,
 * and destroyItem removes it again.
 */
package com.ralmeto.adoosapp.adapters;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ralmeto.adoosapp.R;

public class TabsPagerAdapter extends PagerAdapter {
    String[] tabs;
    Activity activity;

    public TabsPagerAdapter(Activity activity) {
        this.activity = activity;
        tabs = new String[]{activity.getResources().getString(R.string.MIF1TV), activity.getResources().getString(R.string.MTH75L)};
    }

    @Override
    public int getCount() {
        return tabs.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page's key object is the view itself, because instantiateItem returns the inflated
        // view.
        return o == view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs[position];
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        View view;
        // Even positions get the tab_signin layout and odd positions the tab_signup layout; with
        // two tabs these are positions 0 and 1.
        if(position%2 == 0){
            view = activity.getLayoutInflater().inflate(R.layout.tab_signin, collection, false);
        } else {
            view = activity.getLayoutInflater().inflate(R.layout.tab_signup, collection, false);
        }
        collection.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added, using the returned view as the key.
        container.removeView((View)object);
    }
}
