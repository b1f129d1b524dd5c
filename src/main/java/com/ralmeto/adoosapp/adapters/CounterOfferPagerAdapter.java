/*
 * Feeds a pager with CounterOfferFragment pages, each given one Like under the "like" argument.
 * The page count comes from LikesManager, and the like for page n is found by stepping getNextLike
 * n times from the initial like. The adapter registers itself on the default EventBus in its
 * constructor and refreshes the pager when a LikeDeletionEvent arrives.
 */
package com.ralmeto.adoosapp.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.ralmeto.adoosapp.events.LikeDeletionEvent;
import com.ralmeto.adoosapp.fragments.CounterOfferFragment;
import com.ralmeto.adoosapp.models.Like;
import com.ralmeto.adoosapp.utils.LikesManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CounterOfferPagerAdapter extends FragmentStatePagerAdapter {

    private Like currentLike;

    /**
     * Fixed starting point for the walk in getItem; currentLike is only scratch state rebuilt on
     * each call.
     */
    private final Like firstLike;

    public CounterOfferPagerAdapter(FragmentManager fragmentManager, Like initialLike) {

        super(fragmentManager);
        EventBus.getDefault().register(this);
        currentLike = initialLike;
        firstLike = initialLike;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = new CounterOfferFragment();

        Bundle args = new Bundle();
        currentLike = firstLike;
        // Page n needs n calls to getNextLike; for example page 3 steps three times from the first
        // like, so building a page costs time in proportion to its position.
        for (int i = 0; i < position; i++) {
            currentLike = LikesManager.getInstance().getNextLike(currentLike);
        }
        Log.d("likes", "currentLike " + currentLike);
        args.putSerializable("like", currentLike);

        // Each call walks from the first like to the one at this position and hands it out, so
        // which like a page gets depends on the position, not on the order of getItem calls.
        currentLike = LikesManager.getInstance().getNextLike(currentLike);
        Log.d("likes", "nextLike " + currentLike);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getCount() {
        Log.d("likes", "Count " + LikesManager.getInstance().getCount());
        return LikesManager.getInstance().getCount();
    }

    @Subscribe
    public void onLikeDeleted(LikeDeletionEvent event) {

        // FragmentStatePagerAdapter keeps the default getItemPosition, which returns
        // POSITION_UNCHANGED, so this refresh updates the page count while pages already built
        // keep their likes.
        notifyDataSetChanged();
    }
}
