/*
 * The constructor starts a background read at once. Its result fills the contact list on the main
 * thread, and only then is onContactsReady called. Until then the list is empty, so
 * nextPageAsAddressBook returns an empty page and endReached is true; callers should page only
 * after the ready call. Each page call advances one shared index, so pages come out in order and
 * each contact appears once.
 */
package com.ralmeto.adoosapp.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.ralmeto.adoosapp.interfaces.ContactListPageRequester;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the address book (READ_CONTACTS) in the background, tells the requester when it is ready,
 * then hands it out in pages: {"contacts": [{"name", "emails": [...], "phones": [...]}, ...]}.
 */
public class ContactListPager {

    /**
     * Contacts per page when the caller gives no size.
     */
    private static final int DEFAULT_PAGE_SIZE = 100;

    /**
     * Must be positive for paging to advance: zero gives empty pages and never reaches the end of
     * a non-empty list.
     */
    private final int pageSize;
    private final List<JSONObject> contacts = new ArrayList<>();
    private int nextIndex;

    public ContactListPager(Context context, ContactListPageRequester requester) {
        this(context, DEFAULT_PAGE_SIZE, requester);
    }

    public ContactListPager(final Context context, int pageSize, final ContactListPageRequester requester) {
        this.pageSize = pageSize;
        final Context appContext = context.getApplicationContext();
        // Runs on the thread pool rather than the default serial executor, so it does not wait
        // behind other tasks.
        new AsyncTask<Void, Void, List<JSONObject>>() {
            @Override
            protected List<JSONObject> doInBackground(Void... params) {
                return readContacts(appContext);
            }

            @Override
            protected void onPostExecute(List<JSONObject> result) {
                contacts.addAll(result);
                requester.onContactsReady();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The next page (an empty one once the end is reached).
     */
    public JSONObject nextPageAsAddressBook() {
        JSONArray page = new JSONArray();
        // With 250 contacts and a page size of 100, calls return 100, 100 and 50 contacts, then
        // empty pages; endReached is true after the third.
        int end = Math.min(nextIndex + pageSize, contacts.size());
        for (; nextIndex < end; nextIndex++) {
            page.put(contacts.get(nextIndex));
        }
        JSONObject addressBook = new JSONObject();
        try {
            addressBook.put("contacts", page);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return addressBook;
    }

    /**
     * True once every contact has been handed out in a page.
     */
    public boolean endReached() {
        return nextIndex >= contacts.size();
    }

    private static List<JSONObject> readContacts(Context context) {
        // The linked map keeps first-seen order, which follows the name sort, and gathers all rows
        // of one contact id into one object.
        Map<Long, JSONObject> byContact = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME,
                            ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1},
                    ContactsContract.Data.MIMETYPE + "=? OR " + ContactsContract.Data.MIMETYPE + "=?",
                    new String[]{ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},
                    ContactsContract.Data.DISPLAY_NAME);
            while (cursor != null && cursor.moveToNext()) {
                long contactId = cursor.getLong(0);
                String value = cursor.getString(3);
                // Empty values are dropped, so a contact with only empty values gets no entry.
                if (value == null || value.isEmpty()) {
                    continue;
                }
                JSONObject contact = byContact.get(contactId);
                if (contact == null) {
                    contact = new JSONObject();
                    contact.put("name", cursor.getString(1) == null ? "" : cursor.getString(1));
                    contact.put("emails", new JSONArray());
                    contact.put("phones", new JSONArray());
                    byContact.put(contactId, contact);
                }
                // Only the two types are selected, so any row that is not an e-mail is a phone;
                // duplicate values are kept.
                boolean isEmail = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(cursor.getString(2));
                contact.getJSONArray(isEmail ? "emails" : "phones").put(value);
            }
        } catch (SecurityException | JSONException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new ArrayList<>(byContact.values());
    }
}
