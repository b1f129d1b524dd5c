package com.ralmeto.adoosapp.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralmeto.adoosapp.activities.MessagesLikesTabActivity;
import com.ralmeto.adoosapp.fragments.LayerMessagesFragment;
import com.ralmeto.adoosapp.fragments.ReceivedLikesFragment;

/**
 * Two pages: the conversations (0) and the likes received from buyers (1, BUYERS_TAB_ID of
 * MessagesLikesTabActivity).
 */
public class MessagesLikesTabsAdapter extends FragmentPagerAdapter {

    public MessagesLikesTabsAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        return position == MessagesLikesTabActivity.BUYERS_TAB_ID ? new ReceivedLikesFragment() : new LayerMessagesFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
