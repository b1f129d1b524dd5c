/*
 * Drives the post-an-ad flow from a logged-in main screen through stages 2, 3 and 4 of
 * PostAdActivity, then searches the test backend over HTTP to check that the stored item has the
 * chosen category and price. Each stage's view is fetched with PostAdActivityTest.stage, so a
 * stage is reached only after clicking the previous stage's next button. The category screen is
 * started from stage 4, and its answer is handed back by hand with receiveResult before the final
 * next is pressed.
 */
package com.ralmeto.adoosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.fragments.PostAdStage2Fragment;
import com.ralmeto.adoosapp.fragments.PostAdStage3Fragment;
import com.ralmeto.adoosapp.fragments.PostAdStage4Fragment;
import com.ralmeto.adoosapp.models.Taxonomy;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class PostAdCategoryTest {

    @Test
    public void theCategoryPickedOnTheLastStageIsPostedWithTheAd() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.logIn(main, "fb-category", "Cata");

        PostAdActivity post = Robolectric.buildActivity(PostAdActivity.class, new Intent(main, PostAdActivity.class)).setup().get();
        View s2 = PostAdActivityTest.stage(post, PostAdStage2Fragment.class).getView();
        ((EditText) s2.findViewById(R.id.description_edit_text)).setText("Tablet");
        s2.findViewById(R.id.btn_next).performClick();
        View s3 = PostAdActivityTest.stage(post, PostAdStage3Fragment.class).getView();
        // No price: the stage says so and does not move on.
        s3.findViewById(R.id.btn_next).performClick();
        // A non-null error on the price field is how the refused step shows up; the same stage 3
        // view is then filled in and used again.
        assertTrue(((EditText) s3.findViewById(R.id.edit_text_price)).getError() != null);
        ((EditText) s3.findViewById(R.id.edit_text_price)).setText("150");
        s3.findViewById(R.id.btn_next).performClick();
        View s4 = PostAdActivityTest.stage(post, PostAdStage4Fragment.class).getView();
        // Only the "150 " prefix is checked, so whatever stage 4 shows after the number and its
        // space does not affect the test.
        assertTrue(((TextView) s4.findViewById(R.id.item_price)).getText().toString().startsWith("150 "));

        s4.findViewById(R.id.category_layout).performClick();
        // This intent both builds the selection screen and is matched by receiveResult below, so
        // the result is delivered for this request.
        Intent pick = shadowOf(post).getNextStartedActivity();
        assertEquals(PostAdCategorySelectionActivity.class.getName(), pick.getComponent().getClassName());
        PostAdCategorySelectionActivity categories = Robolectric.buildActivity(PostAdCategorySelectionActivity.class, pick).setup().get();
        GridView grid = categories.findViewById(R.id.category_list);
        // populateItems lays out the grid's children so that getChildAt(i) returns a real view to
        // click.
        shadowOf(grid).populateItems();
        // Scans every entry and clicks the one whose ID is 338; if no entry has that ID, nothing
        // is clicked and the isFinishing assertion fails.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((Taxonomy) grid.getAdapter().getItem(i)).getID() == 338) {
                grid.performItemClick(grid.getChildAt(i), i, grid.getAdapter().getItemId(i));
            }
        }
        assertTrue(categories.isFinishing());
        shadowOf(post).receiveResult(pick, Activity.RESULT_OK, shadowOf(categories).getResultIntent());
        s4.findViewById(R.id.btn_next).performClick();

        SellHttp http = new SellHttp(backend.getBaseUrl());
        // The upload runs asynchronously, so the search is polled until exactly one match appears
        // and then repeated to read the item.
        AppTestSupport.waitFor(() -> http.call("GET", "items/search?query=tablet", null).getJSONArray("items").length() == 1);
        JSONArray items = http.call("GET", "items/search?query=tablet", null).getJSONArray("items");
        assertEquals("338", items.getJSONObject(0).getString("taxonomyID"));
        assertEquals("150", items.getJSONObject(0).getString("price"));
    }
}
