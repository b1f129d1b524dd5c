/*
 * Hosts a two-page tab pager and remembers the selected page in preferences under TAB_SELECTED_4,
 * so the fragment reopens on the last tab chosen. setupTabs attaches the page listener and the
 * adapter, styles the tab strip, links the strip to the pager, and finally restores the saved
 * index.
 */
package com.ralmeto.adoosapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.utils.PreferencesManager;

public class ActivityTabFragment extends Fragment {

	/**
	 * Preference key holding the last selected page index. It is read with a default of 0.
	 */
	public static final String TAB_SELECTED_4 = "TAB_SELECTED_4";

	private View rootView;

	@Override
	public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_tab_activity, container, false);

		setupTabs();

		return rootView;
	}

	private void setupTabs() {

		ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		// With only two pages, a limit of 3 keeps both page fragments alive while switching
		// between them.
		viewPager.setOffscreenPageLimit(3);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Saves the index on every selection, including the restoring setCurrentItem call
				// when it changes the page. apply() writes asynchronously.
				PreferencesManager.INSTANCE.edit().putInt(TAB_SELECTED_4, position).apply();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Uses the child fragment manager, so the page fragments are nested inside this fragment.
		viewPager.setAdapter(new TabAdapter(getChildFragmentManager()));

		TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.sliding_tabs);
		tabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.insta_primary));
		tabLayout.setTabTextColors(
				ContextCompat.getColor(getActivity(), R.color.black),
				ContextCompat.getColor(getActivity(), R.color.black));
		// Builds the tabs from the adapter's page titles, so it must run after setAdapter.
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(),
				R.color.black));
		// Restores the page last, after the listener and tabs are in place. ViewPager clamps a
		// stored index outside the two pages.
		viewPager.setCurrentItem(PreferencesManager.INSTANCE.read().getInt(TAB_SELECTED_4, 0));
	}

	public static class TabAdapter extends FragmentPagerAdapter {

		/**
		 * Titles are read from the application context when the adapter is created, in page order,
		 * and they must stay aligned with getItem's positions.
		 */
		private String tabs[] = {
				RalmetoApplication.getContext().getString(R.string.M0QNB5),
				RalmetoApplication.getContext().getString(R.string.MQXKG3)
		};

		public TabAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			return tabs.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabs[position];
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 and any unexpected position give MyLikesAndViewsFragment, and position 1
			// gives LeanplumInboxFragment. FragmentPagerAdapter calls this only when it holds no
			// fragment for that page.
			Fragment fragment;
			switch (position) {
				case 0:
				default:
					fragment = new MyLikesAndViewsFragment();
					break;
				case 1:
					fragment = new LeanplumInboxFragment();
					break;
			}

			return fragment;
		}

	}

}
