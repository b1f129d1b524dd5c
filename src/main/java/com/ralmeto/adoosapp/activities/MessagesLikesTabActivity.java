/*
 * Tabbed screen hosting a ViewPager fed by MessagesLikesTabsAdapter, opening on the page given by
 * the "tab_id" extra. Before the tabs are built it connects the Layer client, or authenticates it
 * if it is connected but not authenticated.
 */
package com.ralmeto.adoosapp.activities;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.MessagesLikesTabsAdapter;
import com.ralmeto.adoosapp.helpers.MenuTint;
import com.ralmeto.adoosapp.utils.LayerClientWrapper;

public class MessagesLikesTabActivity extends TrackedActivity {
	/**
	 * Index 1, so passing it as tab_id opens the pager on its second page.
	 */
	public static final int BUYERS_TAB_ID = 1;
	private ViewPager mViewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tabs);

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

		// A disconnected client only gets connect() here; authenticate() runs only when the client
		// is already connected but not authenticated.
		if (!LayerClientWrapper.INSTANCE.getLayerClient().isConnected()) {
			LayerClientWrapper.INSTANCE.getLayerClient().connect();
		} else if (!LayerClientWrapper.INSTANCE.getLayerClient().isAuthenticated()) {
			LayerClientWrapper.INSTANCE.getLayerClient().authenticate();
		}

		setUpTabs();
	}

	private void setUpTabs() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(new MessagesLikesTabsAdapter(getSupportFragmentManager()));
		// A missing extra falls back to 0, the first page.
		int tabRequestedOnIntent = getIntent().getIntExtra("tab_id", 0);
		mViewPager.setCurrentItem(tabRequestedOnIntent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_messages, menu);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		int color = ContextCompat.getColor(MessagesLikesTabActivity.this, R.color.action_items_color);
		MenuTint.on(menu).setMenuItemIconColor(color).apply(this);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		// The delete action only shows a toast; nothing is deleted here.
		case R.id.action_delete:
			Toast.makeText(this, R.string.MJ17VJ, Toast.LENGTH_LONG).show();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}
}
