/*
 * Shows MyItemsPromoteFragment inside promote_frame beneath a toolbar whose up arrow behaves like
 * the back button. The fragment is created without arguments and added with replace under the tag
 * "staggeredHome", so it is the only fragment in that container.
 */
package com.ralmeto.adoosapp.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.fragments.MyItemsPromoteFragment;

public class PromoteYourItemActivity extends TrackedActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promote_item);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		//TODO: fix title name and fragment implementation
		MyItemsPromoteFragment fragment = new MyItemsPromoteFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.promote_frame, fragment, "staggeredHome").commit();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Load the action bar layout
        getMenuInflater().inflate(R.menu.simple_menu, menu);
        // Show the back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Only the up arrow (android.R.id.home) is handled here, by delegating to onBackPressed.
        // Every other item goes to the superclass.
        switch (item.getItemId()) {
            // Action to do when the backButton is pressed.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
