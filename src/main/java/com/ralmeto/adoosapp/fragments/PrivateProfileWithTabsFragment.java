/*
 * Shows the profile header (photo, name, item count) above a ViewPager of tabs from
 * MyAdsTabAdapter, and reopens the tab that was last selected. Edit, help and settings are reached
 * either by direct buttons or by an overflow bottom sheet, and both routes lead to the same three
 * navigation methods. Bus events rebuild the tabs and header, reload only the header, or update
 * the buying count and rebuild the tab titles. Because setUpTabs can run many times, it swaps out
 * the previous page listener before adding a new one.
 */
package com.ralmeto.adoosapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.EditProfileActivity;
import com.ralmeto.adoosapp.activities.SettingsNewActivity;
import com.ralmeto.adoosapp.adapters.MyAdsTabAdapter;
import com.ralmeto.adoosapp.events.BuyingMessagesReadyEvent;
import com.ralmeto.adoosapp.events.ItemPublishedEvent;
import com.ralmeto.adoosapp.events.LoggingEvent;
import com.ralmeto.adoosapp.events.MyAdsUpdateEvent;
import com.ralmeto.adoosapp.events.UserDataUpdateEvent;
import com.ralmeto.adoosapp.models.User;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.cocosw.bottomsheet.BottomSheet;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendesk.sdk.support.SupportActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PrivateProfileWithTabsFragment extends BaseFragment {

    /**
     * This key stores the index of the last selected tab. setUpTabs reads it and onPageSelected
     * writes it.
     */
    public static final String PREF_LAST_SELECTED_TAB = "lastSelectedProfileTab";

    private View rootView;

    private ViewPager mViewPager;
    private TabLayout mSlidingTabLayout;
    private MyAdsTabAdapter mAdapter;
    private ViewPager.OnPageChangeListener mPageListener;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // setUpTabs, loadUserData and setListeners all look up views in rootView, so the layout
        // must be inflated first.
        rootView = inflater.inflate(R.layout.fragment_private_profile_tabs, container, false);

        setUpTabs();
        loadUserData();
        setListeners();

        return rootView;
    }

    private void loadUserData() {
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.user_default_avatar)
                .build();

        // The user is read once per call, and a UserDataUpdateEvent calls this method again to
        // refresh the header.
        User user = RalmetoLoginManager.INSTANCE.getUser();

        ImageLoader.getInstance()
                .displayImage(user.getPhotoUrl(), (ImageView) rootView.findViewById(R.id.profile_user_image), displayOptions);
        ((TextView) rootView.findViewById(R.id.profile_username)).setText(user.getCompleteName());
        ((TextView) rootView.findViewById(R.id.profile_my_items)).setText(String.valueOf(user.getItemsCount()));
    }

    private void setListeners() {
        rootView.findViewById(R.id.btn_edit_profile)
                .setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        goToProfileEdition();
                    }
                });
        rootView.findViewById(R.id.profile_help)
                .setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        goToHelp();
                    }
                });
        rootView.findViewById(R.id.profile_settings)
                .setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        goToSettings();
                    }
                });
        // A bottom sheet built from the profile menu resource replaces the standard options menu,
        // and its items map to the same navigation methods as the direct buttons.
        rootView.findViewById(R.id.btn_overflow)
                .setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        // Get the bottom sheet bar to be displayed instead of the standard option menu
                        new BottomSheet
                                .Builder(getActivity(), R.style.BottomSheet_StyleDialog)
                                .sheet(R.menu.menu_profile_bottom).listener(new MenuItem.OnMenuItemClickListener() {
                            @Override public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.option_edit_profile:
                                        goToProfileEdition();
                                        break;
                                    case R.id.option_settings:
                                        goToSettings();
                                        break;
                                    case R.id.option_help:
                                        goToHelp();
                                        break;
                                    default: break;
                                }
                                // Returns true for every item, unknown ones included, so each
                                // click is marked as handled.
                                return true;
                            }
                        }).show();
                    }
                });
    }

    /** Click listeners redirections **/
    private void goToProfileEdition() {
        // Go to profile edition
        startActivity(new Intent(getActivity(), EditProfileActivity.class));
    }

    private void goToSettings() {
        // Go to settings
        startActivity(new Intent(getActivity(), SettingsNewActivity.class));
    }

    private void goToHelp() {
        // Go to help
        new SupportActivity.Builder().show(getActivity());
    }

    /** Tabs setup **/
    private void setUpTabs() {

        mViewPager = (ViewPager) rootView.findViewById(R.id.profile_pager);
        // Keeps up to four pages on each side of the current one alive, so switching between
        // nearby tabs does not recreate them.
        mViewPager.setOffscreenPageLimit(4);

        // Each call builds a new adapter on the child fragment manager, because the pages are
        // fragments nested inside this one.
        mAdapter = new MyAdsTabAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // The saved index is restored before the listener is attached, so the restore itself does
        // not write the preference again. Without a saved value, the first tab is shown.
        mViewPager.setCurrentItem(
                PreferencesManager.INSTANCE.read()
                        .getInt(PREF_LAST_SELECTED_TAB, 0));

        // updateView calls setUpTabs again on the same pager. Without this removal, each rebuild
        // would stack another listener.
        if (mPageListener != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mPageListener = new ViewPager.OnPageChangeListener() {

            @Override public void onPageScrolled(int i, float v, int i2) {}
            @Override public void onPageScrollStateChanged(int i) {}

            @Override public void onPageSelected(int position) {
                // apply writes the new position in the background, so the main thread does not
                // wait on storage.
                PreferencesManager.INSTANCE
                        .edit()
                        .putInt(PREF_LAST_SELECTED_TAB, position)
                        .apply();
            }
        };
        mViewPager.addOnPageChangeListener(mPageListener);

        mSlidingTabLayout = (TabLayout) rootView.findViewById(R.id.profile_tabs);
        mSlidingTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey_200));
        // This rebuilds the tab strip from the adapter's page titles and links tab clicks with
        // page swipes.
        mSlidingTabLayout.setupWithViewPager(mViewPager);
    }

    /** Bus event listeners **/
    @Subscribe(threadMode = ThreadMode.MAIN) public void onAdsUpdateEvent(MyAdsUpdateEvent event) {
        // ThreadMode.MAIN delivers these events on the main thread, so the handlers can touch
        // views directly.
        updateView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN) public void onItemPublished(ItemPublishedEvent event) {
        updateView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN) public void onLoggingEvent(LoggingEvent event){
        updateView();
    }

    /**
     * These overloads share a name, and EventBus picks the right one by event type. This one only
     * refreshes the header, not the tabs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void onLoggingEvent(UserDataUpdateEvent event){
        loadUserData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN) public void onLoggingEvent(BuyingMessagesReadyEvent event){

        // The count is set first, and then the tabs are rebuilt from the adapter, so the tab
        // titles can show the new value.
        mAdapter.setBuyingCount(event.getSize());
        mSlidingTabLayout.setupWithViewPager(mViewPager);
    }

    private void updateView() {
        // An event can arrive before onCreateView has run. Without this check, setUpTabs would
        // fail on a null rootView.
        if(rootView != null){
            setUpTabs();
            loadUserData();
        }
    }
}
