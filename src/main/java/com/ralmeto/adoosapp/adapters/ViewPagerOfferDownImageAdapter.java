/*
 * Feeds a pager with one DisplayAdOfferDownImageFragment per photo URL. The first page also
 * receives the previewPic parcelable, copied from the arguments of the DisplayAdOfferDownFragment
 * passed in.
 */
package com.ralmeto.adoosapp.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ralmeto.adoosapp.fragments.DisplayAdOfferDownFragment;
import com.ralmeto.adoosapp.fragments.DisplayAdOfferDownImageFragment;

import java.util.List;

public class ViewPagerOfferDownImageAdapter extends FragmentStatePagerAdapter {

    private List<String> photos;
    private DisplayAdOfferDownFragment fragment;

    public ViewPagerOfferDownImageAdapter(FragmentManager fm, List<String> photos,
                                          DisplayAdOfferDownFragment displayAdOfferDownFragment) {
        super(fm);
        this.photos = photos;
        this.fragment = displayAdOfferDownFragment;
    }

    @Override
    public Fragment getItem(int position) {
        String image = photos.get(position);

        Fragment fragment2 = new DisplayAdOfferDownImageFragment();
        Bundle bundle = new Bundle();
        bundle.putCharSequence("URL_PIC", image);
        // The passed-in fragment must have arguments by the time page 0 is built. previewPic is
        // passed on as stored, including null when it is absent.
        if (position == 0) {
            bundle.putParcelable("previewPic", fragment.getArguments().getParcelable("previewPic"));
        }
        fragment2.setArguments(bundle);
        return fragment2;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

}
