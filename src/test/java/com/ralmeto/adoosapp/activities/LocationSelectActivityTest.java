package com.ralmeto.adoosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.BrowseSeed;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.fragments.HomePagerFragment;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationSelectActivityTest.OneCityGeocoder.class)
public class LocationSelectActivityTest {

    /** The device geocoder, knowing one city. */
    @Implements(Geocoder.class)
    public static class OneCityGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            Address a = new Address(Locale.US);
            a.setLocality("Barcelona");
            a.setCountryName("Spain");
            a.setLatitude(41.3874);
            a.setLongitude(2.1686);
            return name.startsWith("Barcelona") ? Collections.singletonList(a) : Collections.<Address>emptyList();
        }
    }

    /** Job: the filters' location picker lists typed places; the picked place becomes the search location. */
    @Test
    public void pickedPlaceBecomesTheSearchLocation() throws Exception {
        AppTestSupport.startBackend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.action_filters).performClick();
        HomePagerFragment pager = (HomePagerFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.content_container);
        pager.getAdapter().getCurrentFragment().getView().findViewById(R.id.layout_change_location).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();

        LocationSelectActivity picker = Robolectric.buildActivity(LocationSelectActivity.class, open).setup().get();
        ((EditText) picker.findViewById(R.id.edit_text_location)).setText("Barc");
        ListView places = picker.findViewById(R.id.list_previous_locations);
        AppTestSupport.waitFor(() -> BrowseSeed.texts(places).contains("Barcelona, Spain"));
        places.getChildAt(BrowseSeed.texts(places).indexOf("Barcelona, Spain")).performClick();
        ShadowActivity result = shadowOf(picker);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, result.getResultCode());

        shadowOf(main).receiveResult(open, result.getResultCode(), result.getResultIntent());
        TextView where = pager.getAdapter().getCurrentFragment().getView().findViewById(R.id.layout_change_location_text);
        assertTrue(where.getText().toString(), where.getText().toString().contains("Barcelona"));
    }
}
