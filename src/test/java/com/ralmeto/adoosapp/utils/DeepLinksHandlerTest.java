/*
 * Feeds sample links into DeepLinksHandler and checks which activity each resulting intent targets
 * and which extras it carries. The link host chooses the screen and the path supplies the id;
 * links it does not map, or that lack an id, fall back to MainActivity.
 */
package com.ralmeto.adoosapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.activities.CollectionsLandingActivity;
import com.ralmeto.adoosapp.activities.DisplayAdActivity;
import com.ralmeto.adoosapp.activities.DisplayMyAdVintageActivity;
import com.ralmeto.adoosapp.activities.LayerChatActivity;
import com.ralmeto.adoosapp.activities.MainActivity;
import com.ralmeto.adoosapp.activities.MessagesLikesTabActivity;
import com.ralmeto.adoosapp.activities.MyAdsActivity;
import com.ralmeto.adoosapp.activities.MyFavsActivity;
import com.ralmeto.adoosapp.activities.NotificationsWithHTMLActivity;
import com.ralmeto.adoosapp.activities.PublicProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinksHandlerTest {

    /**
     * Each call builds a new handler on the application context and returns the intent without
     * starting it.
     */
    private Intent open(String link) {
        return new DeepLinksHandler(RalmetoApplication.getContext()).getIntentFromURI(Uri.parse(link));
    }

    private static void assertScreen(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The handler runs on the application context, and starting an activity from a context
        // that is not an activity needs FLAG_ACTIVITY_NEW_TASK, so every intent is checked for it.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** Job: each link host opens its screen with the id from the path; bare or unknown links open the home screen. */
    @Test
    public void hostsOpenTheirScreens() {
        Intent item = open("test://item/42");
        assertScreen(DisplayAdActivity.class, item);
        assertEquals("42", item.getStringExtra("postId"));
        assertTrue(open("test://contact/42").getBooleanExtra("openContactDialog", false));

        Intent own = open("test://ownitem/7");
        assertScreen(DisplayMyAdVintageActivity.class, own);
        assertEquals("7", own.getStringExtra("ad_id"));

        // A conversation id from the link is turned into a full conversation URI before it is
        // passed to the chat screen.
        assertEquals("layer:///conversations/c1",
                open("test://conversation/c1").getStringExtra("conversation_id"));
        assertScreen(LayerChatActivity.class, open("test://conversation/c1"));
        // Both the singular and the plural collection hosts are checked; the id is read under the
        // landing activity's own key.
        assertEquals("5", open("test://collection/5").getStringExtra(CollectionsLandingActivity.COLLECTION_ID));
        assertScreen(CollectionsLandingActivity.class, open("test://collections/5"));
        assertEquals("9", open("test://page/9").getStringExtra("page_id"));
        assertScreen(NotificationsWithHTMLActivity.class, open("test://page/9"));
        assertEquals("u1", open("test://user/u1").getStringExtra("user_id"));
        assertScreen(PublicProfileActivity.class, open("test://user/u1"));
        assertScreen(MyAdsActivity.class, open("test://myads"));
        assertScreen(MyFavsActivity.class, open("test://favourites"));
        // The likes link opens the messages and likes screen on tab 1 rather than the default 0.
        assertEquals(1, open("test://likes").getIntExtra("tab_id", 0));
        assertScreen(MessagesLikesTabActivity.class, open("test://likes"));

        // A list link opens the home screen with the path as its search query.
        Intent list = open("test://list/bicycle");
        assertScreen(MainActivity.class, list);
        assertEquals("bicycle", list.getStringExtra("query"));
        assertTrue(open("test://posting").getBooleanExtra("openInPostAd", false));

        // An item link with no id and an unknown host both fall back to the home screen.
        assertScreen(MainActivity.class, open("test://item"));
        assertScreen(MainActivity.class, open("test://nothing/1"));
        assertScreen(MainActivity.class, open("android-app://com.ralmeto.adoosapp/http/www.example.org/item/1"));
        // For a web link the trailing number after the last dash of the path is taken as the post
        // id, so "some-thing-77" gives "77".
        assertEquals("77", open("https://www.example.org/some-thing-77").getStringExtra("postId"));
    }
}
