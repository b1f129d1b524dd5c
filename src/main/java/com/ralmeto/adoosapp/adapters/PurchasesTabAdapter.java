/*
 * A pager adapter with two tabs, each backed by a new MyPurchasesFragment. The fragment receives a
 * "completedPurchasesOnly" boolean argument that depends on the tab index.
 */
package com.ralmeto.adoosapp.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.fragments.MyPurchasesFragment;

public class PurchasesTabAdapter extends FragmentPagerAdapter {

	/**
	 * Titles are read from the application context when the adapter is constructed, and getCount
	 * is this array's length, so there are exactly two tabs.
	 */
	private String[] tabs = {
			RalmetoApplication.getContext().getString(R.string.M3IWXA),
			RalmetoApplication.getContext().getString(R.string.M7DLF7)
	};

	public PurchasesTabAdapter(FragmentManager fm) {
		super(fm);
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
	public Fragment getItem(int i) {
		Fragment fragment = new MyPurchasesFragment();
		Bundle bundle = new Bundle();
		// Index 0 passes false; every other index passes true. With two tabs, that means index 1.
		if (i == 0) {
			bundle.putBoolean("completedPurchasesOnly", false);
		} else {
			bundle.putBoolean("completedPurchasesOnly", true);
		}
		fragment.setArguments(bundle);
		return fragment;
	}
}
