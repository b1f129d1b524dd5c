/*
 * Seeds a seller, two items and collection 5 on the backend. It then opens the collection deep
 * link and follows the landing page's button into the collection's item grid.
 */
package com.ralmeto.adoosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.BrowseSeed;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.utils.DeepLinksHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class CollectionsLandingActivityTest {

    /** Job: a collection link shows the collection's landing page, whose button opens the collection's items. */
    @Test
    public void collectionLinkShowsLandingAndItsItems() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        String seller = BrowseSeed.seller(backend, "fb-seller");
        String bike = BrowseSeed.item(backend, seller, "Red bicycle", 120, 13).getString("id");
        String kettle = BrowseSeed.item(backend, seller, "Blue kettle", 15, 23).getString("id");
        // Collection 5 lists both items and features only the bike, so the landing button counts
        // two listings.
        BrowseSeed.call(backend, "collections/5", "POST", null, new JSONObject().put("name", "Summer picks")
                .put("description", "For the sun").put("items", new JSONArray().put(bike).put(kettle))
                .put("itemsFeatured", new JSONArray().put(bike)).put("photoBannerMobile", ""));

        // DeepLinksHandler maps the collection URI to the intent that starts the landing page.
        Intent link = new DeepLinksHandler(RalmetoApplication.getContext())
                .getIntentFromURI(Uri.parse("test://collection/5"));
        CollectionsLandingActivity landing = Robolectric.buildActivity(CollectionsLandingActivity.class, link)
                .setup().get();
        TextView title = landing.findViewById(R.id.collections_landing_title);
        // The landing page loads the collection asynchronously, so its title is polled until the
        // name arrives.
        AppTestSupport.waitFor(() -> "Summer picks".contentEquals(title.getText()));
        assertEquals("For the sun", ((TextView) landing.findViewById(R.id.collections_landing_subtitle)).getText().toString());
        TextView button = landing.findViewById(R.id.collections_landing_button);
        // The button text is the collection's item count, 2 here, followed by a fixed suffix.
        assertEquals("2 Listings* ", button.getText().toString());

        button.performClick();
        Intent next = shadowOf(landing).getNextStartedActivity();
        CollectionsActivity grid = Robolectric.buildActivity(CollectionsActivity.class, next).setup().get();
        // The grid's title becomes the collection name once the collection is loaded.
        AppTestSupport.waitFor(() -> "Summer picks".contentEquals(grid.getTitle()));
        android.support.v7.widget.RecyclerView items = grid.findViewById(R.id.mainv2_postlist_container);
        // The grid fills after its own load; two child rows mean both collection items were
        // fetched.
        AppTestSupport.waitFor(() -> items.getAdapter() != null && items.getChildCount() == 2);
    }
}
