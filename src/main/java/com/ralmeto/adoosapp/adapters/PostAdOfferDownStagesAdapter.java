/*
 * Pages through the post-ad steps in order, showing each step as the Fragment it is cast to, so
 * every step must be a Fragment subclass.
 */
package com.ralmeto.adoosapp.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ralmeto.adoosapp.interfaces.PostAdFragmentState;

import java.util.ArrayList;
import java.util.List;

public class PostAdOfferDownStagesAdapter extends FragmentStatePagerAdapter {
    private List<PostAdFragmentState> steps = new ArrayList<>();

    public PostAdOfferDownStagesAdapter(FragmentManager fm, List<PostAdFragmentState> steps) {
        super(fm);
        // The steps are copied, so later changes to the caller's list do not alter the pager.
        this.steps = new ArrayList<>(steps);
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment)steps.get(position);
    }

    @Override
    public int getCount() {
        return steps.size();
    }
}
