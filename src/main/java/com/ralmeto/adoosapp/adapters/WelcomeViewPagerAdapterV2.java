/*
 * Supplies welcome pages, one WelcomeImageFragmentV2 per title, built from four parallel lists
 * indexed by position.
 */
package com.ralmeto.adoosapp.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.fragments.WelcomeImageFragmentV2;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class WelcomeViewPagerAdapterV2 extends FragmentStatePagerAdapter {

    /**
     * The lists are public and parallel: entry n of each describes page n. getCount uses only
     * titles.
     */
    public List<String> titles = new ArrayList<>();
    public List<String> contents = new ArrayList<>();
    public List<String> button = new ArrayList<>();
    /**
     * The constructor does not fill this list, but getItem reads res.get(position). A caller must
     * add one resource per title before any page is built.
     */
    public List<Integer> res = new ArrayList<>();

    public WelcomeViewPagerAdapterV2(FragmentManager fm, Context context) {
        super(fm);

        titles.add(context.getResources().getString(R.string.MQZ9N4));
        titles.add(context.getResources().getString(R.string.MRU7KV));
        titles.add(context.getResources().getString(R.string.ML47TW));
        titles.add(context.getResources().getString(R.string.MPFMX5));

        // Every page gets empty content text.
        contents.add("");
        contents.add("");
        contents.add("");
        contents.add("");

        // The first three pages share one button label, and the last page has a different one.
        button.add(context.getResources().getString(R.string.MQXGUU));
        button.add(context.getResources().getString(R.string.MQXGUU));
        button.add(context.getResources().getString(R.string.MQXGUU));
        button.add(context.getResources().getString(R.string.MPL2IQ));
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Fragment getItem(int position) {
        return WelcomeImageFragmentV2.newInstance(titles.get(position),
                contents.get(position), res.get(position), button.get(position), position);
    }
}
