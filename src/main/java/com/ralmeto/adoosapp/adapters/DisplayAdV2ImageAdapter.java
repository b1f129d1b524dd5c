/*
 * Builds one DisplayAdV2ImageFragment for each photo of a post and passes that photo's URL in the
 * arguments under "URL_PIC"; the page count is the post's photo count.
 */
package com.ralmeto.adoosapp.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ralmeto.adoosapp.fragments.DisplayAdV2ImageFragment;
import com.ralmeto.adoosapp.models.Post;

public class DisplayAdV2ImageAdapter extends FragmentStatePagerAdapter {

    private Post currentPost;


    public DisplayAdV2ImageAdapter(FragmentManager fragmentManager, Post post) {

        super(fragmentManager);
        currentPost = post;
    }

    @Override
    public Fragment getItem(int i) {

        // The pager only asks for indexes from 0 to getPhotoCount() - 1, and each index goes
        // straight to getPhotoUrl.
        String url = currentPost.getPhotoUrl(i);
        Fragment fragment = new DisplayAdV2ImageFragment();

        Bundle args =  new Bundle();
        args.putCharSequence("URL_PIC", url);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getCount() {

        return currentPost.getPhotoCount();
    }

}
