/*
 * Shows a toolbar and a spinner listing three fixed monthly plans, plus an up arrow in the action
 * bar that acts like the back button. onCreate installs the toolbar as the support action bar, and
 * onCreateOptionsMenu relies on that to enable the up arrow.
 */
package com.ralmeto.adoosapp.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.ralmeto.adoosapp.R;

import java.util.ArrayList;
import java.util.List;

public class SuperSellerActivity extends TrackedActivity {
    public static final String TAG = "SuperSeller";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_seller);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Spinner superSellerSpinner = (Spinner) findViewById(R.id.super_seller_spinner);
        // The three plan labels are hard-coded text, not resources, and no selection listener is
        // set here, so this class never reads the chosen entry.
        List<String> spinnerArray = new ArrayList<>();
        spinnerArray.add("10 Urgent sales  39.95 EUR / Month*");
        spinnerArray.add("20 Urgent sales  49.95 EUR / Month*");
        spinnerArray.add("30 Urgent sales  59.95 EUR / Month*");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, spinnerArray);

        // The closed spinner uses the simple item layout and the open list uses the dropdown
        // layout.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        superSellerSpinner.setAdapter(adapter);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simple_menu, menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;

        // Only the home (up) item is handled, by going back; any other id returns the superclass
        // result.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed(); consumed = true; break;
        }

        if (!consumed) {
            return super.onOptionsItemSelected(item);
        } else {
            return consumed;
        }
    }
}
