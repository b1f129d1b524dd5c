/*
 * Builds a swipe gallery for an item. Page 0 is a PostMoreDataFragment holding the whole item, and
 * the remaining pages show its photos at a height of 1024. setFitCenter sets a flag that is copied
 * into photo pages built after the call.
 */
package com.ralmeto.adoosapp.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ralmeto.adoosapp.fragments.DisplayAdV2ImageFragment;
import com.ralmeto.adoosapp.fragments.PostMoreDataFragment;
import com.ralmeto.adoosapp.models.Item;

public class ViewPagerSwipeGalleryAdapter extends FragmentStatePagerAdapter {

    private Item mItem;
    private final Activity mActivity;
    private boolean mFitCenter = false;

    public ViewPagerSwipeGalleryAdapter(FragmentManager fm, Item item, Activity activity) {
        super(fm);
        mItem = item;
        mActivity = activity;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment;
        if (position == 0) {
            fragment = new PostMoreDataFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("post", mItem);
            fragment.setArguments(bundle);
        } else {
            // Page positions are one ahead of photo indexes. With 3 photos, getCount returns 4 and
            // page 3 shows photo 2.
            String image = mItem.getImgixPhotos("?h=" + 1024).get(position - 1);

            fragment = new DisplayAdV2ImageFragment();
            Bundle bundle = new Bundle();
            bundle.putCharSequence("URL_PIC", image);
            Item item = (Item) mActivity.getIntent().getSerializableExtra("preload");
            // The flag is read when the fragment is built, so pages created earlier keep the value
            // they got then.
            if (mFitCenter) {
                bundle.putBoolean("fit center", true);
            }
            // Page 1 holds the first photo, so the preload bitmap flag goes there when the preload
            // item's short ID matches this item.
            if (position == 1 && item != null && item.getShortID() == mItem.getShortID()) {
                bundle.putBoolean("URL_PLACEHOLDER:BITMAP", true);
            }
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // A null item gives zero pages, not even the details page.
        return mItem == null ? 0 : mItem.getImgixPhotos().size() + 1;
    }

    public void setFitCenter(boolean fitCenter) {
        mFitCenter = fitCenter;
    }
}
