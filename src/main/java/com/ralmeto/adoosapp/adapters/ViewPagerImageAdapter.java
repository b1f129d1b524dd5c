/*
 * Feeds a pager with one DisplayAdV2ImageFragment per photo URL. Each fragment gets its URL as
 * URL_PIC, and the first page may also get a placeholder URL.
 */
package com.ralmeto.adoosapp.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ralmeto.adoosapp.fragments.DisplayAdV2ImageFragment;

import java.util.List;

public class ViewPagerImageAdapter extends FragmentStatePagerAdapter {

    private List<String> photos;
    private String placeholder;

    public ViewPagerImageAdapter(FragmentManager fm, List<String> photos, String placeholder) {
        super(fm);
        this.photos = photos;
        this.placeholder = placeholder;
    }

    @Override
    public Fragment getItem(int position) {
        String image = photos.get(position);

        Fragment fragment = new DisplayAdV2ImageFragment();
        Bundle bundle = new Bundle();
        bundle.putCharSequence("URL_PIC", image);
        // Only page 0 gets the placeholder, and only when one was given. No other page gets a
        // URL_PLACEHOLDER key.
        if (placeholder != null && position == 0) {
            bundle.putCharSequence("URL_PLACEHOLDER", placeholder);
        }
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

}
