/*
 * Shows the balance history layout under a toolbar whose up arrow acts as back.
 */
package com.ralmeto.adoosapp.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.ralmeto.adoosapp.R;

public class BalanceHistoryActivity extends TrackedActivity {

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_balance_history);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
	}

	/**
	 * The up arrow runs onBackPressed, returning to the previous screen; other items go to the
	 * superclass.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            this.onBackPressed();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflates simple_menu and enables the up arrow.
	    getMenuInflater().inflate(R.menu.simple_menu, menu);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    return true;
	}
}
