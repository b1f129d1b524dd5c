/*
 * Supplies a two-page tab pager whose first page is a MyItemsQueryFragment and whose second is a
 * LayerMessagesBuyingFragment, both created once in the constructor and returned on every getItem
 * call. Tab titles are prebuilt strings kept in the tabs array: the first carries the item count
 * of the user held by RalmetoLoginManager, and the second gains a count in parentheses only after
 * setBuyingCount stores a value of zero or more.
 */
package com.ralmeto.adoosapp.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.fragments.LayerMessagesBuyingFragment;
import com.ralmeto.adoosapp.fragments.MyItemsQueryFragment;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;

public class MyAdsTabAdapter extends FragmentPagerAdapter {

    private String[] tabs;

    private MyItemsQueryFragment queryFragment;
    private LayerMessagesBuyingFragment layerMessagesBuyingFragment;
    /**
     * Starts at -1, which setTabsText reads as "no count to show" for the second title.
     */
    private int buyingMessageCount = -1;

    public MyAdsTabAdapter(FragmentManager fm) {
        super(fm);
        setTabsText();
        queryFragment = new MyItemsQueryFragment();
        layerMessagesBuyingFragment = new LayerMessagesBuyingFragment();
    }

    private void setTabsText() {
        // The item count is read when titles are built, so this title changes only when
        // setTabsText runs again; with 5 items it becomes the resource text followed by " (5)".
        String publishedPart = RalmetoApplication.getContext().getString(R.string.MFE0M4) + " (" + RalmetoLoginManager.INSTANCE.getUser().getItemsCount() + ")";
        String soldPart = RalmetoApplication.getContext().getString(R.string.MJRSKS);

        // A count of 0 still appends " (0)"; only values below zero leave the second title bare.
        if (buyingMessageCount > -1) {
            soldPart += " (" + buyingMessageCount + ")";
        }

        this.tabs = new String[] {publishedPart, soldPart};
    }

    @Override
    public int getCount() {
        // setTabsText always builds exactly two titles, so the pager has two pages.
        return this.tabs.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.tabs[position];
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 1 falls back to the query fragment.
        switch (position) {
            case 0:
                return queryFragment;
            case 1:
                return layerMessagesBuyingFragment;
            default:
                return queryFragment;
        }
    }

    /**
     * Only the stored titles change here; the pager sees the new text the next time it calls
     * getPageTitle.
     */
    public void setBuyingCount(int count) {
        this.buyingMessageCount = count;
        setTabsText();
    }
}
