/*
 * Registers a user with a verified phone number and installs a contacts provider under the
 * contacts authority. It then opens the friend search as another user. The screen must list only
 * the user who matches a phone contact, without following anyone. Clicking the footer then follows
 * everyone listed, which the backend confirms.
 */
package com.ralmeto.adoosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class SearchFriendsActivityTest {

    /** The device's address book: one contact with a phone number, one with an e-mail only. */
    public static class AddressBook extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Returns the same two rows for any query and ignores the selection, arguments and sort.
         * Each row fills the requested columns in order, so MatrixCursor.addRow throws unless the
         * projection has exactly four columns.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor rows = new MatrixCursor(projection);
            rows.addRow(new Object[]{1L, "Fabio", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "+34 611 222 333"});
            rows.addRow(new Object[]{2L, "Gema", ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "gema@example.com"});
            return rows;
        }
        /**
         * The write and type methods do nothing; the screen only reads from this provider.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void contactsOnTheAppAreListedAndAllFollowed() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        String fabioId = SettingsNewActivityTest.api(backend, "fb-fabio", "PUT", "users/me",
                new JSONObject().put("name", "Fabio")).getString("id");
        // The posted code is the contact's number without spaces; the listing below shows the two
        // numbers are matched.
        SettingsNewActivityTest.api(backend, "fb-fabio", "POST", "users/me/phone/verification",
                new JSONObject().put("code", "+34611222333"));
        // The provider is registered before the screen is built, so the screen's contact query
        // reaches it.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        AppTestSupport.logIn(Robolectric.buildActivity(Activity.class).setup().get(), "fb-social", "Sol");

        SearchFriendsActivity screen = Robolectric.buildActivity(SearchFriendsActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.recommended_users_listview);
        // Matching happens asynchronously, so the list is polled until it holds one row; the
        // e-mail-only contact does not appear.
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).populateItems();
        assertEquals("Fabio", ((TextView) list.getChildAt(0).findViewById(R.id.recommended_users_row_name)).getText().toString());
        // the contact list was only searched, nobody followed yet
        assertEquals(false, SettingsNewActivityTest.api(backend, "fb-social", "GET", "users/" + fabioId, null)
                .getBoolean("following"));

        screen.findViewById(R.id.follow_everyone_footer).performClick();
        AppTestSupport.waitFor(() -> SettingsNewActivityTest.api(backend, "fb-social", "GET", "users/" + fabioId, null)
                .getBoolean("following"));
    }
}
