/*
 * Checks that the HTML notification screen loads a backend page by its id: a page is stored under
 * "summer", the screen is opened with that page id, and once its title matches, the WebView must
 * have received the HTML body as UTF-8 data.
 */
package com.ralmeto.adoosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.RalmetoApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class NotificationsWithHTMLActivityTest {

    @Test
    public void notificationPageShowsItsTitleAndHtmlBody() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        // Stores the page on the backend under the id "summer", which the intent below asks for.
        ChatTestSupport.logIn(backend, "fb-admin", "Ada").call("POST", "pages/summer",
                new JSONObject().put("title", "Summer sale").put("body", "<p>Half price on bikes</p>"));

        Intent intent = new Intent(RalmetoApplication.getContext(), NotificationsWithHTMLActivity.class).putExtra("page_id", "summer");
        NotificationsWithHTMLActivity activity = Robolectric.buildActivity(NotificationsWithHTMLActivity.class, intent).setup().get();
        // The page loads asynchronously; the activity title changing to the page title signals
        // that it has arrived.
        AppTestSupport.waitFor(() -> "Summer sale".contentEquals(activity.getTitle()));
        WebView page = activity.findViewById(R.id.notifications_pages_webview);
        // The body reaches the WebView through loadDataWithBaseURL, so the check reads that last
        // call's data and encoding.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Half price on bikes"));
        assertEquals("utf-8", shadowOf(page).getLastLoadDataWithBaseURL().encoding);
    }
}
