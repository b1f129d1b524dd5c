/*
 * Drives the sell tab from picking a gallery photo to a posted ad and then back to selling again.
 * A small JPEG is written to the app's files, and a content provider registered under the media
 * store's authority serves it, so the photo picker lists it. The picked photo makes the main
 * activity start PostAdActivity on resume; its three stages are filled through StageView, since
 * the stages reuse view ids. The posted ad is then found by search, its upload notification and
 * photo are checked, and "Post another" is shown to bring back the sell tab. photo and stage are
 * also used by other tests in this package.
 */
package com.ralmeto.adoosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.fragments.PostAdStage2Fragment;
import com.ralmeto.adoosapp.fragments.PostAdStage3Fragment;
import com.ralmeto.adoosapp.fragments.PostAdStage4Fragment;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class PostAdActivityTest {

    /**
     * Writes a 60×40 solid red JPEG at quality 90 into the app's files directory under a fixed
     * name, replacing any earlier file, and returns it.
     */
    static File photo(MainActivity activity) throws Exception {
        File file = new File(activity.getFilesDir(), "gallery.jpg");
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Returns the first fragment of the requested type among the activity's fragments, or throws
     * an AssertionError naming the type when there is none.
     */
    static <T extends Fragment> T stage(PostAdActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void sellTabPostsAnAdWithItsPhotoAndShowsTheFinalStep() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        // The controller is kept because the test later pauses, resumes and sends a new intent to
        // this same activity.
        org.robolectric.android.controller.ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        AppTestSupport.logIn(main, "fb-seller", "Sara");

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_sell);
        AppTestSupport.waitFor(() -> main.findViewById(R.id.btn_select_pic) != null);
        // The device gallery holds one photo; the user picks it in the app's gallery screen.
        Gallery.photo = photo(main).getAbsolutePath();
        // Registered under MediaStore.AUTHORITY, so media queries made in this test reach Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main.findViewById(R.id.btn_select_pic).performClick();
        MultiPhotoSelectActivity picker = Robolectric.buildActivity(MultiPhotoSelectActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView grid = picker.findViewById(R.id.recycler_view);
        // The provider holds one row, so one grid cell appears once the picker has loaded.
        AppTestSupport.waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.imageView1).performClick();
        picker.findViewById(R.id.done_btn).performClick();
        assertTrue(picker.isFinishing());
        // Back on the sell tab, the picked photo moves the flow on by itself.
        home.pause().resume();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PostAdActivity.class.getName(), next.getComponent().getClassName());

        PostAdActivity post = Robolectric.buildActivity(PostAdActivity.class, next).setup().get();
        StageView s2 = new StageView(stage(post, PostAdStage2Fragment.class));
        ((EditText) s2.find(R.id.description_edit_text)).setText("Red bike");
        s2.find(R.id.btn_next).performClick();
        StageView s3 = new StageView(stage(post, PostAdStage3Fragment.class));
        ((EditText) s3.find(R.id.edit_text_price)).setText("120");
        s3.find(R.id.btn_next).performClick();
        StageView s4 = new StageView(stage(post, PostAdStage4Fragment.class));
        // Stage 4 shows the text entered in stage 2's description field as the item title.
        assertEquals("Red bike", ((TextView) s4.find(R.id.item_title)).getText().toString());
        ((EditText) s4.find(R.id.item_description)).setText("Barely used");
        s4.find(R.id.btn_next).performClick();

        Intent after = shadowOf(post).getNextStartedActivity();
        assertEquals(AfterPostActivity.class.getName(), after.getComponent().getClassName());
        AfterPostActivity shown = Robolectric.buildActivity(AfterPostActivity.class, after).setup().get();
        assertEquals("Red bike", ((TextView) shown.findViewById(R.id.item_title)).getText().toString());

        SellHttp http = new SellHttp(backend.getBaseUrl());
        JSONObject[] found = new JSONObject[1];
        // The upload finishes asynchronously, so the search is retried until exactly one matching
        // item is found.
        AppTestSupport.waitFor(() -> {
            JSONArray items = http.call("GET", "items/search?query=bike", null).getJSONArray("items");
            found[0] = items.length() == 1 ? items.getJSONObject(0) : null;
            return found[0] != null;
        });
        android.app.NotificationManager notifications = (android.app.NotificationManager) main.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The upload notification is posted under PostAdActivity.NOTIF_ID, and its text is polled
        // until the upload is reported done.
        AppTestSupport.waitFor(() -> "Successful upload*".equals(String.valueOf(shadowOf(notifications)
                .getNotification(PostAdActivity.NOTIF_ID).extras.getCharSequence(android.app.Notification.EXTRA_TEXT))));
        assertEquals("Barely used", found[0].getString("description"));
        assertEquals("120", found[0].getString("price"));
        assertEquals(1, found[0].getJSONArray("largePhotos").length());
        // The photo went up as Base64 and is served back as a JPEG.
        byte[] jpeg = new byte[2];
        // Only the first two bytes are read; they are then compared with the JPEG start-of-image
        // marker.
        new java.net.URL(found[0].getJSONArray("largePhotos").getString(0)).openStream().read(jpeg);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertTrue(found[0].getString("user").contains("Sara"));

        // "Post another" goes back to the sell tab.
        shown.findViewById(R.id.btn_post_another).performClick();
        Intent another = shadowOf(shown).getNextStartedActivity();
        assertTrue(another.getBooleanExtra("openInPostAd", false));
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_home);
        // The "openInPostAd" intent is delivered to the running main activity rather than to a new
        // one.
        home.newIntent(another);
        assertEquals(R.id.action_sell, ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getSelectedItemId());
    }

    /** The device's media store, holding one photo. */
    public static class Gallery extends android.content.ContentProvider {
        /**
         * Static, so the value set by the test is seen by the provider instance Robolectric
         * creates.
         */
        static String photo;

        /**
         * Returning true marks the provider as ready; the other overrides below only return null
         * or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri uri, String w, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String w, String[] a) { return 0; }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] columns, String where, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
            cursor.addRow(new Object[]{photo, 1});
            return cursor;
        }
    }

    /** Looks views up inside one stage (the pager keeps all three stages alive, with the same ids). */
    static final class StageView {
        /**
         * Captured once at construction; if the fragment has no view yet, root is null and find
         * throws a NullPointerException.
         */
        final android.view.View root;
        StageView(Fragment f) { root = f.getView(); }
        android.view.View find(int id) { return root.findViewById(id); }
    }
}
