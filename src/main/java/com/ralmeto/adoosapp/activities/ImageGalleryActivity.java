/*
 * Pages through the item's photo URLs with a FragmentStatePagerAdapter, which builds a
 * GalleryImageFragment for each page on demand and passes it the URL under URL_PIC_KEY. The page
 * count is the size of the photo list.
 */
package com.ralmeto.adoosapp.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.fragments.GalleryImageFragment;
import com.ralmeto.adoosapp.models.Item;

import java.util.List;

/**
 * The photos of the "item" extra full screen, one per page, opened at the "position" extra.
 */
public class ImageGalleryActivity extends TrackedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);

        // The "item" extra is required; without it, getImgixPhotos throws NullPointerException.
        Item item = (Item) getIntent().getSerializableExtra("item");
        final List<String> photos = item.getImgixPhotos();
        ViewPager pager = (ViewPager) findViewById(R.id.gallery_pager);
        // A state pager adapter destroys off-screen fragments and keeps only their saved state,
        // which keeps memory bounded over many photos.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = new GalleryImageFragment();
                Bundle args = new Bundle();
                args.putString(GalleryImageFragment.URL_PIC_KEY, photos.get(position));
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return photos.size();
            }
        });
        // Defaults to 0, the first photo; ViewPager clamps a position past the end to the last
        // page.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }
}
