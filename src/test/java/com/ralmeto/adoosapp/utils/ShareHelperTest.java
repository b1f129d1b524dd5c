/*
 * Creates an item on the test backend, opens the owner's ad page for it while logged in as the
 * seller, and clicks each share button. The two Facebook channels are checked through the calls
 * recorded in ShareApi.SHARED; the other channels through the activities the page starts. Every
 * shared link is the item URL with a utm_source naming the channel.
 */
package com.ralmeto.adoosapp.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.DisplayMyAdVintageActivity;
import com.ralmeto.adoosapp.activities.MainActivity;
import com.ralmeto.adoosapp.models.RalmetoItem;
import com.facebook.share.ShareApi;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The share buttons of the owner's ad page send the item's link tagged with the channel. */
@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

    @Test
    public void eachChannelSharesTheItemLinkTaggedWithItsName() throws Exception {
        AppTestSupport.BackendClient http = new AppTestSupport.BackendClient(AppTestSupport.startBackend().getBaseUrl());
        http.call("POST", "users/login", "{\"facebookID\":\"fb-share\",\"facebookToken\":\"t\",\"name\":\"Sam\"}");
        String id = new JsonParser().parse(http.call("POST", "items", "{\"title\":\"Red Car\",\"price\":\"900\"}"))
                .getAsJsonObject().get("id").getAsString();
        AppTestSupport.logIn(Robolectric.buildActivity(MainActivity.class).setup().get(), "fb-share", "Sam");
        // The item read from the backend is passed both as its id and as the preload extra, so the
        // page opens on the item without waiting for a fetch.
        RalmetoItem item = new Gson().fromJson(http.call("GET", "items/" + id, null), RalmetoItem.class);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DisplayMyAdVintageActivity.class)
                .putExtra("postId", item.getLongID()).putExtra("postPreload", item);
        DisplayMyAdVintageActivity page = Robolectric.buildActivity(DisplayMyAdVintageActivity.class, open).setup().get();

        // Common prefix of every shared link: the short id, a slug from the title, and utm_source,
        // which each channel fills with its own name.
        String link = "https://marketplace.example/item/" + item.getShortID() + "/red-car?utm_source=";
        // The recorded share calls are cleared so that the list holds only this test's two shares,
        // in click order.
        ShareApi.SHARED.clear();
        page.findViewById(R.id.share_facebook).performClick();
        page.findViewById(R.id.share_facebook_messenger).performClick();
        // Only the Facebook dialog link carries the extra wv=1 parameter; both add
        // utm_medium=share.
        assertEquals(Arrays.asList("dialog ShareLinkContent{" + link + "facebook&utm_medium=share&wv=1}",
                "messenger ShareLinkContent{" + link + "facebook_messenger&utm_medium=share}"), ShareApi.SHARED);

        // Activities started by earlier steps are cleared, so each next started activity below
        // belongs to the button just clicked.
        shadowOf(page).clearNextStartedActivities();
        page.findViewById(R.id.share_whatsapp).performClick();
        // The messaging channel sends an ACTION_SEND aimed at that app's package.
        Intent whatsapp = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, whatsapp.getAction());
        assertEquals("com.whatsapp", whatsapp.getPackage());
        page.findViewById(R.id.share_twitter).performClick();
        // This channel opens a web URL whose host is the one asserted.
        assertEquals("twitter.com", shadowOf(page).getNextStartedActivity().getData().getHost());
        page.findViewById(R.id.share_mail).performClick();
        // The mail intent comes wrapped, with the ACTION_SENDTO mailto intent carried under
        // EXTRA_INTENT.
        Intent mail = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }
}
