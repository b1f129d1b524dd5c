/*
 * Has a seller answer a buyer's like with a 15 percent counter-offer reached through the like's
 * deep link. The app and an HTTP client are signed in as the same seller, and the buyer likes the
 * item over HTTP. The test then follows the started activities from the link to the counter-offer
 * screen and on to the likes tabs.
 */
package com.ralmeto.adoosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.utils.DeepLinksHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class CounterOfferActivityTest {

    @Test
    public void sellerAnswersALikeWithACounterOfferThenSeesTheLikesTab() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        ChatTestSupport.appLogIn("fb-seller", "Sam");
        JSONObject item = ChatTestSupport.logIn(backend, "fb-seller", "Sam").postItem("Red bike", "100");
        ChatTestSupport buyer = ChatTestSupport.logIn(backend, "fb-buyer", "Bea");
        String likeId = buyer.call("POST", "likes", new JSONObject().put("postID", item.getString("postId")).put("type", "5")).getString("id");

        // The like's link fetches it and opens the counter-offer screen.
        Application app = RalmetoApplication.getApplication();
        // For a likes link the handler returns no intent. It fetches the like and starts the
        // screen from the application itself, which is why the application's started-activity
        // queue is polled.
        assertNull(new DeepLinksHandler(app).getIntentFromURI(Uri.parse("test://likes/" + likeId)));
        AppTestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CounterOfferActivity.class.getName(), intent.getComponent().getClassName());
        CounterOfferActivity screen = Robolectric.buildActivity(CounterOfferActivity.class, intent).setup().get();
        assertEquals("Red bike", ((TextView) screen.findViewById(R.id.item_title)).getText().toString());
        assertEquals("Bea", ((TextView) screen.findViewById(R.id.counteroffer_name_user)).getText().toString());

        // 15 % off 100 is offered to the buyer; with no other like left the screen closes.
        screen.findViewById(R.id.preset_15off).performClick();
        // With a price of 100, the 15 percent preset gives 100 × 0.85 = 85. The buyer sees this as
        // the like's counteroffer once the request has been handled.
        AppTestSupport.waitFor(() -> buyer.call("GET", "likes/" + likeId, null).getDouble("counteroffer") == 85.0);
        assertTrue(screen.isFinishing());
        // Opened from a link (task root), leaving it shows the buyers' likes tab.
        Intent tabs = shadowOf(screen).getNextStartedActivity();
        assertEquals(MessagesLikesTabActivity.class.getName(), tabs.getComponent().getClassName());
        MessagesLikesTabActivity likesTab = Robolectric.buildActivity(MessagesLikesTabActivity.class, tabs).setup().get();
        // The tabs open on the buyers' page, at index BUYERS_TAB_ID in the view pager.
        assertEquals(MessagesLikesTabActivity.BUYERS_TAB_ID, ((ViewPager) likesTab.findViewById(R.id.viewpager)).getCurrentItem());
    }
}
