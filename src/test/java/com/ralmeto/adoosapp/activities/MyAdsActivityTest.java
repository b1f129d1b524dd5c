/*
 * Covers the owner's ad list: editing an ad through the staged post flow, and deleting one. Each
 * test creates its ad over HTTP, logs the app in as that same owner, and waits for the ad's row in
 * MyAdsActivity. The helpers find a row by its title, open the row's popup menu, and click one
 * menu entry by its id. Service and dialog steps that Robolectric does not run by itself are
 * driven by hand, and each result is checked both on the backend and in the still-open list.
 */
package com.ralmeto.adoosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.fragments.PostAdStage2Fragment;
import com.ralmeto.adoosapp.fragments.PostAdStage3Fragment;
import com.ralmeto.adoosapp.fragments.PostAdStage4Fragment;
import com.ralmeto.adoosapp.services.ItemEditionService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class MyAdsActivityTest {

    /**
     * Looks only at the RecyclerView's attached children, so a row that is not laid out is not
     * found. Returns null when no title matches, which lets the waits below use it both to await a
     * row and to await its removal.
     */
    private static View row(MyAdsActivity activity, String title) {
        RecyclerView list = activity.findViewById(R.id.mainv2_postlist_container);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.my_item_title);
            if (t != null && title.contentEquals(t.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Clicks the popup-menu entry whose item id equals action, or throws an AssertionError when no
     * entry has that id.
     */
    private static void menu(View row, int action) {
        row.findViewById(R.id.btn_item_menu).performClick();
        // Idling the main looper lets the popup appear before it is looked up on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        // The support PopupMenu shows its items in a list inside a popup window.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content view is either the ListView itself or a container holding it, which
        // findList searches.
        ListView list = content instanceof ListView ? (ListView) content : findList((ViewGroup) content);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == action) {
                // The click goes through performItemClick with position i and the adapter's id for
                // it, so the menu's item listener receives the chosen entry.
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no menu item");
    }

    /**
     * Depth-first search that returns the first ListView under group, or null if there is none. A
     * subtree that contains a list is searched twice: once to test it and once to return the
     * result.
     */
    private static ListView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView) return (ListView) child;
            if (child instanceof ViewGroup && findList((ViewGroup) child) != null) return findList((ViewGroup) child);
        }
        return null;
    }

    @Test
    public void myAdsListsOwnAdsAndEditsOneThroughTheStages() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        SellHttp http = new SellHttp(backend.getBaseUrl()).logIn("fb-owner", "Olga");
        // The ad is created directly on the backend as the owner; the app then logs in as the same
        // user so that MyAds lists it.
        String id = http.call("POST", "items", new JSONObject().put("title", "Old lamp").put("price", "15")
                .put("currency", "EUR").put("description", "Brass")).getString("id");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.logIn(main, "fb-owner", "Olga");

        MyAdsActivity ads = Robolectric.buildActivity(MyAdsActivity.class).setup().get();
        AppTestSupport.waitFor(() -> row(ads, "Old lamp") != null);
        // The online ad's own button puts it in the boost cart.
        row(ads, "Old lamp").findViewById(R.id.my_item_action).performClick();
        // Selecting one online ad puts the count 1 into the boost bar text.
        assertEquals("Activate 1 Boosts*", ((TextView) ads.findViewById(R.id.myads_boost_text)).getText().toString());
        menu(row(ads, "Old lamp"), R.id.action_edit);
        Intent edit = shadowOf(ads).getNextStartedActivity();
        assertEquals(EditPostActivity.class.getName(), edit.getComponent().getClassName());

        EditPostActivity editor = Robolectric.buildActivity(EditPostActivity.class, edit).setup().get();
        // Next on the edit screen queues the PostAdActivity that holds the stages, which is built
        // from that intent below.
        editor.findViewById(R.id.btn_next).performClick();
        Intent stages = shadowOf(editor).getNextStartedActivity();
        PostAdActivity post = Robolectric.buildActivity(PostAdActivity.class, stages).setup().get();
        View s2 = PostAdActivityTest.stage(post, PostAdStage2Fragment.class).getView();
        // Stage 2's description field is prefilled with the ad's title, and text entered there
        // replaces the title, as the later wait for "Brass lamp" shows.
        assertEquals("Old lamp", ((EditText) s2.findViewById(R.id.description_edit_text)).getText().toString());
        ((EditText) s2.findViewById(R.id.description_edit_text)).setText("Brass lamp");
        s2.findViewById(R.id.btn_next).performClick();
        View s3 = PostAdActivityTest.stage(post, PostAdStage3Fragment.class).getView();
        // Stage 3 is prefilled with the stored price of 15.
        assertEquals("15", ((EditText) s3.findViewById(R.id.edit_text_price)).getText().toString());
        ((EditText) s3.findViewById(R.id.edit_text_price)).setText("12");
        s3.findViewById(R.id.btn_next).performClick();
        // Stage 4 is confirmed unchanged, which ends the flow.
        PostAdActivityTest.stage(post, PostAdStage4Fragment.class).getView().findViewById(R.id.btn_next).performClick();

        // Finishing an edit queues ItemEditionService rather than a new screen, and the stage
        // activity finishes.
        Intent service = shadowOf(post).getNextStartedService();
        assertEquals(ItemEditionService.class.getName(), service.getComponent().getClassName());
        assertTrue(post.isFinishing());
        // Started services are only recorded, so the service intent is handled here directly;
        // without this step the backend never receives the edit.
        Robolectric.buildIntentService(ItemEditionService.class, service).handleIntent();
        // The backend update is asynchronous; the new title is the signal that the whole edit has
        // landed before the other fields are read.
        AppTestSupport.waitFor(() -> http.call("GET", "items/" + id, null).getString("title").equals("Brass lamp"));
        JSONObject saved = http.call("GET", "items/" + id, null);
        assertEquals("12", saved.getString("price"));
        // The description keeps its created value, because the flow's text edit went to the title.
        assertEquals("Brass", saved.getString("description"));
        // The edit reaches the list too.
        AppTestSupport.waitFor(() -> row(ads, "Brass lamp") != null);
    }

    @Test
    public void deletingAnAdFromMyAdsTakesItOffline() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        SellHttp http = new SellHttp(backend.getBaseUrl()).logIn("fb-owner2", "Petra");
        String id = http.call("POST", "items", new JSONObject().put("title", "Blue sofa").put("price", "80")
                .put("currency", "EUR")).getString("id");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.logIn(main, "fb-owner2", "Petra");

        MyAdsActivity ads = Robolectric.buildActivity(MyAdsActivity.class).setup().get();
        AppTestSupport.waitFor(() -> row(ads, "Blue sofa") != null);
        // Delete first asks for confirmation; the positive button of the latest dialog confirms
        // it.
        menu(row(ads, "Blue sofa"), R.id.action_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Success is detected through the toast, whose text must equal the MGBH4B string.
        AppTestSupport.waitFor(() -> ads.getString(R.string.MGBH4B).equals(ShadowToast.getTextOfLatestToast()));
        // Deleting marks the item with the status "sold" instead of removing it, so the backend
        // still returns the item by its id.
        assertEquals("sold", http.call("GET", "items/" + id, null).getString("status"));
        AppTestSupport.waitFor(() -> row(ads, "Blue sofa") == null);
    }
}
