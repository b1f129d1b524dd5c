/*
 * Builds one DisplayMyAdImageFragment per photo of an item for a swipe gallery. Each fragment
 * receives its photo URL, requested at a height of 1024.
 */
package com.ralmeto.adoosapp.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ralmeto.adoosapp.fragments.DisplayMyAdImageFragment;
import com.ralmeto.adoosapp.models.Item;

public class ViewPagerMyItemSwipeGalleryAdapter extends FragmentStatePagerAdapter {
    private Item mItem;
    private final Activity mActivity;

    public ViewPagerMyItemSwipeGalleryAdapter(FragmentManager fm, Item item, Activity activity){
        super(fm);
        mItem = item;
        mActivity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // This indexes the height-parameterised list, while getCount takes the page count from the
        // plain list, so both lists must have the same length.
        String image = mItem.getImgixPhotos("?h=" + 1024).get(position);

        Fragment fragment = new DisplayMyAdImageFragment();
        Bundle bundle = new Bundle();
        bundle.putCharSequence("URL_PIC", image);
        Item item = (Item) mActivity.getIntent().getSerializableExtra("preload");
        // The bitmap placeholder flag is set only on the first page, and only when the activity
        // was opened with a preload item whose short ID matches this item.
        if (position == 0 && item != null && item.getShortID() == mItem.getShortID()) {
            bundle.putBoolean("URL_PLACEHOLDER:BITMAP", true);
        }
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public int getCount() {
        // A null item gives zero pages.
        return mItem == null ? 0 : mItem.getImgixPhotos().size();
    }

}
