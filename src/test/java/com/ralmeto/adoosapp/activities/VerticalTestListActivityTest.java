/*
 * Opens the developer filter list, taps the brand field to show its values in a
 * VerticalSelectorDialog, then recreates the activity. It checks that the dialog is restored from
 * the fragment manager with five values.
 */
package com.ralmeto.adoosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import com.ralmeto.adoosapp.BrowseSeed;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.fragments.VerticalSelectorDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VerticalTestListActivityTest {

    /** The developer pages' filter list shows a field's values in a dialog, which stays when the screen is recreated. */
    @Test
    public void valuesDialogSurvivesRecreation() {
        // FILTER set to true opens the list in its filter form.
        ActivityController<VerticalTestListActivity> screen = Robolectric.buildActivity(VerticalTestListActivity.class,
                new Intent().putExtra(VerticalTestListActivity.FILTER, true)).setup();
        ListView fields = screen.get().findViewById(R.id.verticals_listview);
        shadowOf(fields).populateItems();
        // The row position is found from the brand label's text, after populateItems has laid out
        // the rows, so the test does not depend on a fixed index.
        fields.getChildAt(BrowseSeed.texts(fields).indexOf(screen.get().getString(R.string.vertical_brand))).performClick();

        screen.recreate();
        // Idling lets the recreated activity finish restoring its fragments before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is looked up with its class name as the tag.
        DialogFragment dialog = (DialogFragment) screen.get().getSupportFragmentManager()
                .findFragmentByTag(VerticalSelectorDialog.class.getName());
        ListView values = dialog.getDialog().findViewById(R.id.verticals_listview);
        assertEquals(5, values.getAdapter().getCount());
    }
}
