/*
 * Lists the logged-in user's saved addresses held by RalmetoLoginManager, with a row that opens
 * AddNewAddressActivity. When an AddressEvent flagged as new arrives through the event bus, its
 * address is added to the manager and the list is rebuilt.
 */
package com.ralmeto.adoosapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.AddressAdapter;
import com.ralmeto.adoosapp.events.AddressEvent;
import com.ralmeto.adoosapp.models.Address;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class MyAddressesActivity extends TrackedActivity {
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_addresses);

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

		loadAddresses();
	}

	/**
	 * Builds a fresh AddressAdapter from the manager's list on each call, so calling it again
	 * after an address is added shows the new entry. The add-row listener is simply set again.
	 */
	private void loadAddresses() {
		findViewById(R.id.my_addresses_add_new_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyAddressesActivity.this, AddNewAddressActivity.class));
			}
		});

		listView = (ListView) findViewById(R.id.my_addresses_list);
		List<Address> addresses = RalmetoLoginManager.INSTANCE.getAddresses();
		AddressAdapter addressAdapter = new AddressAdapter(this, addresses);
		listView.setAdapter(addressAdapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.simple_menu, menu);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Returns true without calling the superclass, so only simple_menu is shown.
		return true;
	}

	@Subscribe
	public void onEvent(AddressEvent event) {
		Log.d("MyAddresses", "onEventNewAddress");
		// Events not flagged as a new address are ignored.
		if (event.isNewAddress()) {
			RalmetoLoginManager.INSTANCE.addAddress(event.getAddress());
			loadAddresses();
		}
	}
}
