/*
 * A pager of user-data tabs whose set depends on the "EscrowVisibility" boolean preference. When
 * the preference is true there are three tabs: items, transactions and profile; when it is false
 * there are two: items and profile. The constructor fixes the titles, while getItem reads the
 * preference again, so titles and pages match only while the preference keeps the value it had at
 * construction.
 */
package com.ralmeto.adoosapp.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.fragments.MyItemsQueryFragment;
import com.ralmeto.adoosapp.fragments.PrivateProfileFragment;
import com.ralmeto.adoosapp.fragments.TransactionsListFragment;
import com.ralmeto.adoosapp.utils.PreferencesManager;

public class UserDataTabsAdapter extends FragmentPagerAdapter {

    private String[] tabs;

    public UserDataTabsAdapter(FragmentManager fm) {
        super(fm);
    	// The middle tab's title is the literal "Transactions*", not a string resource.
    	if (PreferencesManager.INSTANCE.read().getBoolean("EscrowVisibility", false)) {
    		tabs = new String[]{RalmetoApplication.getContext().getString(R.string.MKA1FU), "Transactions*", RalmetoApplication.getContext().getString(R.string.M6OEN2)};
    	} else {
    		tabs = new String[]{RalmetoApplication.getContext().getString(R.string.MKA1FU), RalmetoApplication.getContext().getString(R.string.M6OEN2)};
    	}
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
		if (PreferencesManager.INSTANCE.read().getBoolean("EscrowVisibility", false)) {
			// Position 0, and any position not listed, falls through to MyItemsQueryFragment.
			switch(position)
			{
			case 1	: 
				return new TransactionsListFragment();
			case 2	:
				return new PrivateProfileFragment();
			default	:
				return new MyItemsQueryFragment();
			}			
		} 
		// Without the transactions tab, position 1 gives PrivateProfileFragment, whereas with the
		// preference on it gives TransactionsListFragment.
		switch(position)
		{
		case 1	:
			return new PrivateProfileFragment();
		default	:
			return new MyItemsQueryFragment();
		}
	}
}
