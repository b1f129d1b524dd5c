/*
 * Hosts a three-page swipeable home screen, with messages at index 0, the listing at 1 and filters
 * at 2, and opens on messages only when the "openInMessages" argument is present. Swiping right is
 * blocked on the listing page whenever the home fragment's state is anything other than
 * FullListing. This rule is reapplied on page change, on each HomeStateChangedEvent and on resume.
 * The bottom bar in the host activity is shown only while the listing page is selected. Back
 * presses and searches are forwarded to whichever page fragment is current.
 */
package com.ralmeto.adoosapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.HomePagerAdapter;
import com.ralmeto.adoosapp.events.HomeStateChangedEvent;
import com.ralmeto.adoosapp.homestates.FullListing;
import com.ralmeto.adoosapp.views.DisableableViewPager;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;

public class HomePagerFragment extends BaseFragment {

    private HomePagerAdapter pagerAdapter;
    private DisableableViewPager homePager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_home_pager, container, false);
        homePager = (DisableableViewPager) rootView.findViewById(R.id.home_pager);
        pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        // A limit of 2 keeps neighbours on both sides alive, so all three pages stay in memory and
        // keep their state from any position.
        homePager.setOffscreenPageLimit(2);
        homePager.setAdapter(pagerAdapter);
        if (getArguments() != null && getArguments().containsKey("openInMessages")) {
            homePager.setCurrentItem(0);
        } else {
            homePager.setCurrentItem(1);
        }
        homePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Blocking right swipes on the listing page unless it shows the full listing keeps
                // the user from moving to another page while a narrower home state is open.
                if (position == 1 && !(pagerAdapter.getHomeFragment().getHomeState() instanceof FullListing)) {
                    homePager.setSwipeToRightEnabled(false);
                } else {
                    homePager.setSwipeToRightEnabled(true);
                }
                // The bottom bar lives in the activity layout, not in this fragment, so it is
                // toggled through getActivity.
                if(position==1) {
                    getActivity().findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
                }else{
                    getActivity().findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        return rootView;
    }

    /**
     * Reacts to home-state changes while the listing page is current, using the same FullListing
     * rule as onPageSelected; pagerAdapter is null before onCreateView has run.
     */
    @Subscribe
    public void onHomeStateChanged(HomeStateChangedEvent event) {
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() instanceof HomeFragment &&
                !(event.newHomeState instanceof FullListing)) {
            homePager.setSwipeToRightEnabled(false);
        } else {
            homePager.setSwipeToRightEnabled(true);
        }
    }

    public void showMessagesPage() {
        homePager.setCurrentItem(0);
    }

    public void showListingPage() {
        homePager.setCurrentItem(1);
    }

    public void showFiltersPage() {
        homePager.setCurrentItem(2);
    }

    public HomePagerAdapter getAdapter() {
        return pagerAdapter;
    }

    /**
     * Home and filters pages handle back themselves; from any other page, in practice messages,
     * back returns to the listing page.
     */
    public void onBackPressed() {

        Fragment fragment = pagerAdapter.getCurrentFragment();
        if (fragment instanceof HomeFragment) {
            ((HomeFragment) fragment).onBackPressed();
        } else if (fragment instanceof FiltersFragment) {
            ((FiltersFragment) fragment).onBackPressed();
        } else {
            homePager.setCurrentItem(1);
        }
    }

    /**
     * Has no effect unless the listing page's home fragment is the current page.
     */
    public void startSearch(HashMap<String, String> params, boolean wasEmptyFilter, boolean wasClearEditTexts) {
        Fragment fragment = pagerAdapter.getCurrentFragment();
        if (fragment instanceof HomeFragment) {
            ((HomeFragment) fragment).startSearch(params, wasEmptyFilter, wasClearEditTexts);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with notifyPagerInvisible in onPause; the swipe rule is then reapplied because the
        // home state may have changed while the fragment was paused.
        homePager.notifyPagerVisible();
        if (homePager.getCurrentItem() == 1 && !(pagerAdapter.getHomeFragment().getHomeState() instanceof FullListing)) {
            homePager.setSwipeToRightEnabled(false);
        } else {
            homePager.setSwipeToRightEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        homePager.notifyPagerInvisible();
    }

    public void setPagingEnabled(boolean enabled) {
        homePager.setPagingEnabled(enabled);
    }

    public boolean isPagingEnabled() {
        return homePager.isPagingEnabled();
    }

}
