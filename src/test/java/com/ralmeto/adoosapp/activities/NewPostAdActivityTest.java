/*
 * Follows a camera-made post from capture to sharing it in a Facebook group. A group is registered
 * on the backend, the app logs in, groups are enabled and the camera permissions are granted
 * before the camera screen opens. The capture callback is fed a generated photo, and the post is
 * checked on the backend through the id passed to the thank-you screen. From there the share
 * screen, the Facebook permission round trip and the final share are driven by hand, and the
 * backend's recorded shares are compared.
 */
package com.ralmeto.adoosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.models.FacebookGroup;
import com.ralmeto.adoosapp.utils.PreferencesManager;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class NewPostAdActivityTest {

    /**
     * Takes intents off the started-activity queue until one targets screen, discarding every
     * intent for another screen or one without a component; returns null if the queue runs out
     * first. Discarded intents are gone for later calls.
     */
    private static Intent next(android.app.Activity a, Class<?> screen) {
        Intent i;
        do {
            i = shadowOf(a).getNextStartedActivity();
        } while (i != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(screen.getName())));
        return i;
    }

    @Test
    public void cameraPhotoIsPostedThenPricedTitledAndSharedInAGroupFromTheThankYouScreen() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        SellHttp admin = new SellHttp(backend.getBaseUrl());
        // The group is registered through an HTTP session that never logs in.
        admin.call("POST", "fbgroups", new JSONObject().put("groupID", "g-sevilla").put("name", "Sevilla market").put("members", 300).put("url", "https://groups.example/sevilla"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.logIn(main, "fb-camera", "Cami");
        PreferencesManager.INSTANCE.edit().putBoolean("groupsEnabled", true).commit();
        // Granted before the camera screen is built, so that it can set up its "Camera" fragment.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        NewPostAdActivity camera = Robolectric.buildActivity(NewPostAdActivity.class).setup().get();
        assertNotNull(camera.getSupportFragmentManager().findFragmentByTag("Camera"));
        // The camera screen reports the taken picture through its CameraHandler callback.
        camera.onCaptureSuccess(PostAdActivityTest.photo(main).getAbsolutePath());
        AppTestSupport.waitFor(() -> camera.findViewById(R.id.done_btn) != null);
        ((EditText) camera.findViewById(R.id.postad_price)).setText("45");
        ((EditText) camera.findViewById(R.id.postad_title)).setText("Old radio");
        camera.findViewById(R.id.done_btn).performClick();
        Intent[] thanks = new Intent[1];
        // Each polling round drains the queue, so any screens started before the thank-you screen
        // are discarded on the way.
        AppTestSupport.waitFor(() -> (thanks[0] = next(camera, ThankYouAfterPosting2Activity.class)) != null);
        String id = thanks[0].getStringExtra("postId");
        JSONObject item = admin.call("GET", "items/" + id, null);
        assertEquals("Old radio", item.getString("title"));
        assertEquals("45", item.getString("price"));
        // The single captured photo is stored as one large photo.
        assertEquals(1, item.getJSONArray("largePhotos").length());

        ThankYouAfterPosting2Activity thankYou = Robolectric.buildActivity(ThankYouAfterPosting2Activity.class, thanks[0]).setup().get();
        thankYou.findViewById(R.id.sell_in_fb).performClick();
        ShareInGroupsActivity groups = Robolectric.buildActivity(ShareInGroupsActivity.class, next(thankYou, ShareInGroupsActivity.class)).setup().get();
        RecyclerView list = groups.findViewById(R.id.groups_list);
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);
        // Joining asks Facebook for the publish permission first.
        list.getChildAt(0).findViewById(R.id.group_join_btn_2).performClick();
        Intent login = next(groups, com.facebook.FacebookActivity.class);
        com.facebook.FacebookActivity facebook = Robolectric.buildActivity(com.facebook.FacebookActivity.class, login).setup().get();
        // Robolectric does not pass results between activities built by hand, so the login result
        // is delivered to the share screen here.
        shadowOf(groups).receiveResult(login, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        groups.findViewById(R.id.share_in_groups_btn).performClick();
        Intent result = next(groups, PostShareInGroupsActivity.class);
        // selectedGroups maps each groupID to the group as it was shared.
        Map<String, FacebookGroup> shared = (Map<String, FacebookGroup>) result.getSerializableExtra("selectedGroups");
        assertEquals(5, shared.get("g-sevilla").getShareState());
        // Joining the group sends the share, and the share button sends it again: the backend keeps both.
        AppTestSupport.waitFor(() -> backend.getShares().size() == 2);
        assertEquals(backend.getShares().get(0), backend.getShares().get(1));
        // A share is recorded as the group id, the item id and the id of the item's poster.
        assertEquals(new JSONObject().put("groupID", "g-sevilla").put("item", item.getString("id")).put("user", item.getJSONObject("user").getString("id"))
                .toString(), backend.getShares().get(0).toString());
        // The final screen must set up from the result intent without throwing.
        Robolectric.buildActivity(PostShareInGroupsActivity.class, result).setup();
    }
}
