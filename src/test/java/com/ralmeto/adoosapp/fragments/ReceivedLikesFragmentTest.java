package com.ralmeto.adoosapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.activities.ChatTestSupport;
import com.ralmeto.adoosapp.activities.CounterOfferActivity;
import com.ralmeto.adoosapp.activities.MessagesLikesTabActivity;
import com.ralmeto.adoosapp.activities.RalmetoLoginActivity;
import com.ralmeto.adoosapp.activities.ReceivedLikesActivity;
import com.ralmeto.adoosapp.utils.DeepLinksHandler;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class ReceivedLikesFragmentTest {

    @Test
    public void sellerSeesTheLikesOnBothItemsAndCounterOffersFromARow() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        // Signs the app in as the seller; the line below opens a separate backend session for the
        // same user.
        ChatTestSupport.appLogIn("fb-seller", "Sam");
        ChatTestSupport seller = ChatTestSupport.logIn(backend, "fb-seller", "Sam");
        JSONObject bike = seller.postItem("Red bike", "100");
        JSONObject lamp = seller.postItem("Desk lamp", "20");
        ChatTestSupport buyer = ChatTestSupport.logIn(backend, "fb-buyer", "Bea");
        // The bike like's id is kept so its stored counter-offer can be read back at the end.
        String bikeLike = buyer.call("POST", "likes", new JSONObject().put("postID", bike.getString("postId")).put("type", "5")).getString("id");
        buyer.call("POST", "likes", new JSONObject().put("postID", lamp.getString("postId")).put("type", "5"));

        Application app = RalmetoApplication.getApplication();
        Intent intent = new DeepLinksHandler(app).getIntentFromURI(Uri.parse("test://likes"));
        MessagesLikesTabActivity tabs = Robolectric.buildActivity(MessagesLikesTabActivity.class, intent).setup().get();
        RecyclerView list = tabs.findViewById(R.id.interested_list);
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        // Measures with unspecified size specs, then lays the list out at 480 by 800 so that rows
        // exist.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // The first row must be the bike's like: 15% off the bike's 100 gives the 85 checked
        // below, while the lamp's 20 would give 17.
        list.getChildAt(0).performClick();
        Intent offer = shadowOf(tabs).getNextStartedActivity();
        assertEquals(CounterOfferActivity.class.getName(), offer.getComponent().getClassName());
        CounterOfferActivity screen = Robolectric.buildActivity(CounterOfferActivity.class, offer).setup().get();
        screen.findViewById(R.id.preset_15off).performClick();
        // Polls the backend as the seller until the bike like's counteroffer reads 85.0.
        AppTestSupport.waitFor(() -> seller.call("GET", "likes/" + bikeLike, null).getDouble("counteroffer") == 85.0);
    }

    @Test
    public void loggedOutSellerIsBroughtBackToTheLikesAfterLoggingIn() throws Exception {
        AppTestSupport.startBackend();
        // Login state is held by RalmetoLoginManager.INSTANCE and outlives a single activity, so
        // it is cleared before the link is opened.
        if (RalmetoLoginManager.INSTANCE.isUserLogged()) {
            RalmetoLoginManager.INSTANCE.logOut(Robolectric.buildActivity(Activity.class).setup().get());
        }
        Intent intent = new DeepLinksHandler(RalmetoApplication.getApplication()).getIntentFromURI(Uri.parse("test://likes"));
        ActivityController<MessagesLikesTabActivity> tabs = Robolectric.buildActivity(MessagesLikesTabActivity.class, intent).setup();
        // The login screen is started asynchronously; peeking waits for it without taking it off
        // the queue.
        AppTestSupport.waitFor(() -> shadowOf(tabs.get()).peekNextStartedActivity() != null);
        Intent login = shadowOf(tabs.get()).getNextStartedActivity();
        assertEquals(RalmetoLoginActivity.class.getName(), login.getComponent().getClassName());
        // The likes screen closes behind the login screen, as the system then destroys it.
        assertTrue(tabs.get().isFinishing());
        tabs.pause().stop().destroy();

        RalmetoLoginActivity dialog = Robolectric.buildActivity(RalmetoLoginActivity.class, login).setup().get();
        AppTestSupport.logIn(dialog, "fb-seller", "Sam");
        // Each check takes one started intent, and the wait ends when ReceivedLikesActivity is
        // started.
        AppTestSupport.waitFor(() -> {
            Intent next = shadowOf(dialog).getNextStartedActivity();
            return next != null && ReceivedLikesActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }
}
