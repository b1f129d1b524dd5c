/*
 * Checks how the item page reacts to the post it is given. An unknown post id makes it close. The
 * signed-in user's own item makes it hand over to the owner's screen and then close.
 */
package com.ralmeto.adoosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.RalmetoApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class DisplayAdActivityOwnItemTest {

    /**
     * Starts the page with only the postId extra and no preloaded item.
     */
    private static DisplayAdActivity open(String postId) {
        Intent intent = new Intent(RalmetoApplication.getContext(), DisplayAdActivity.class).putExtra("postId", postId);
        return Robolectric.buildActivity(DisplayAdActivity.class, intent).setup().get();
    }

    @Test
    public void unknownItemClosesAndOwnItemOpensTheOwnerScreen() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        ChatTestSupport.appLogIn("fb-seller", "Sam");
        JSONObject item = ChatTestSupport.logIn(backend, "fb-seller", "Sam").postItem("Red bike", "100");

        DisplayAdActivity missing = open("p-no-such-item");
        // The lookup of a missing post is asynchronous, so finishing is polled.
        AppTestSupport.waitFor(missing::isFinishing);

        DisplayAdActivity own = open(item.getString("id"));
        AppTestSupport.waitFor(() -> shadowOf(own).peekNextStartedActivity() != null);
        // The owner's intent carries the fetched item under postPreload, checked here by its
        // title.
        Intent owner = shadowOf(own).getNextStartedActivity();
        assertEquals(DisplayMyAdVintageActivity.class.getName(), owner.getComponent().getClassName());
        assertEquals("Red bike", ((com.ralmeto.adoosapp.models.Item) owner.getSerializableExtra("postPreload")).getTitle());
        assertTrue(own.isFinishing());
    }
}
