/*
 * Tests the place picker both as reached from the home filters and on its own. The first test
 * opens it from the filters panel, types a partial name, waits for a suggestion row and taps it.
 * Because the lookup runs off the main thread, it then waits for the picker to finish with OK,
 * passes that result back to the main screen and reads the new location label. The second test
 * builds the picker directly, grants fine location and taps the first row. Its result holds a
 * my-location flag and an Address serialized as JSON with Gson.
 */
package com.ralmeto.adoosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.Manifest;
import android.location.Address;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.BrowseSeed;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.fragments.HomePagerFragment;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LocationSelectActivityTest {

    /** Job: the filters' location picker lists typed places; the picked place becomes the search location. */
    @Test
    public void pickedPlaceBecomesTheSearchLocation() throws Exception {
        AppTestSupport.startBackend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opening the filters makes the home pager's current page show its change-location row.
        main.findViewById(R.id.action_filters).performClick();
        HomePagerFragment pager = (HomePagerFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.content_container);
        // The row lives in the pager's current page, which is reached through its adapter.
        pager.getAdapter().getCurrentFragment().getView().findViewById(R.id.layout_change_location).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();

        LocationSelectActivity picker = Robolectric.buildActivity(LocationSelectActivity.class, open).setup().get();
        ((EditText) picker.findViewById(R.id.edit_text_location)).setText("Barc");
        ListView places = picker.findViewById(R.id.list_previous_locations);
        // Suggestions load asynchronously; the index of the wanted text is then used to pick the
        // matching child row.
        AppTestSupport.waitFor(() -> BrowseSeed.texts(places).contains("Barcelona, Spain"));
        places.getChildAt(BrowseSeed.texts(places).indexOf("Barcelona, Spain")).performClick();
        ShadowActivity result = shadowOf(picker);
        // The place is looked up off the main thread: the tap returns before the picker closes.
        assertFalse(picker.isFinishing());
        AppTestSupport.waitFor(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, result.getResultCode());

        // The picker's result code and intent are handed to the main screen as the answer to the
        // request it made.
        shadowOf(main).receiveResult(open, result.getResultCode(), result.getResultIntent());
        TextView where = pager.getAdapter().getCurrentFragment().getView().findViewById(R.id.layout_change_location_text);
        // The label text is the assert message, so a failure shows what was there instead.
        assertTrue(where.getText().toString(), where.getText().toString().contains("Barcelona"));
    }

    /** The "my location" row, first in the picker, gives the device's location. */
    @Test
    public void myLocationRowGivesTheDeviceLocation() throws Exception {
        LocationSelectActivity picker = Robolectric.buildActivity(LocationSelectActivity.class).setup().get();
        // The permission only needs to be in place by the time the row is tapped.
        shadowOf(picker.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ListView places = picker.findViewById(R.id.list_previous_locations);
        // Position 0 is the my-location row, built from the adapter and clicked directly.
        places.getAdapter().getView(0, null, places).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        assertTrue(result.getBooleanExtra(LocationSelectActivity.IS_MY_LOCATION, false));
        // The address comes back as a Gson JSON string under LOCATION_SELECT_RESULT and is rebuilt
        // the same way.
        Address address = new Gson().fromJson(result.getStringExtra(LocationSelectActivity.LOCATION_SELECT_RESULT), Address.class);
        // Coordinates are compared within 1e-6.
        assertEquals(40.4168, address.getLatitude(), 1e-6);
        assertEquals(-3.7038, address.getLongitude(), 1e-6);
        assertEquals("Madrid", address.getLocality());
    }
}
