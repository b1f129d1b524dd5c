/*
 * onPreExecute shows a dialog that cannot be cancelled. doInBackground queries e-mail rows sorted
 * by name, ignoring case, and keeps one page of distinct addresses. onPostExecute appends them to
 * the caller's list, refreshes the adapter and dismisses the dialog. The list and adapter are
 * shared with the caller and are changed only on the main thread.
 */
package com.ralmeto.adoosapp.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.ralmeto.adoosapp.adapters.ContactListAdapter2;
import com.ralmeto.adoosapp.fragments.ContactListFragment;
import com.ralmeto.adoosapp.models.Contact;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads one page of the address book's e-mail contacts (the fragment's last page loaded; names
 * containing the filter) into the fragment's list, with a progress dialog while it runs.
 */
public class RetrieveContactsTask extends AsyncTask<String, Void, List<Contact>> {

    /**
     * Sets the rows per page and also the step used to skip earlier pages.
     */
    private static final int PAGE_SIZE = 50;

    private final ContactListFragment fragment;
    private final ArrayList<Contact> contacts;
    private final ContactListAdapter2 adapter;
    private final Boolean yesgraph;
    private final Context context;
    /**
     * Read once at construction, so a running task ignores later page changes in the fragment;
     * negative values give page 0.
     */
    private final int page;
    private ProgressDialog progressDialog;

    public RetrieveContactsTask(ContactListFragment fragment, ArrayList<Contact> contacts,
                                ContactListAdapter2 adapter, Boolean yesgraph) {
        this.fragment = fragment;
        this.contacts = contacts;
        this.adapter = adapter;
        this.yesgraph = yesgraph;
        // Null when the fragment is detached; then no dialog is shown and the result is empty.
        this.context = fragment.getActivity();
        this.page = Math.max(0, fragment.getLastPageLoaded());
    }

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public void setProgressDialog(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    @Override
    protected void onPreExecute() {
        if (context != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    protected List<Contact> doInBackground(String... params) {
        List<Contact> result = new ArrayList<>();
        if (context == null) {
            return result;
        }
        String filter = params.length > 0 && params[0] != null ? params[0] : "";
        // Leaves out rows with an empty address.
        String selection = ContactsContract.CommonDataKinds.Email.DATA1 + " NOT LIKE ''";
        String[] selectionArgs = null;
        if (!filter.isEmpty()) {
            selection += " AND " + ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + " LIKE ?";
            // Bound as an argument, so the filter is matched as plain text; "ann" matches
            // "Joanna".
            selectionArgs = new String[]{"%" + filter + "%"};
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Email.DATA1,
                            ContactsContract.CommonDataKinds.Email.PHOTO_ID},
                    selection, selectionArgs,
                    ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + " COLLATE NOCASE");
            Set<String> emails = new HashSet<>();
            int index = 0;
            // Stops once 50 contacts are kept or the cursor ends.
            while (cursor != null && cursor.moveToNext() && result.size() < PAGE_SIZE) {
                String email = cursor.getString(1);
                if (email == null || !emails.add(email.toLowerCase())) {
                    continue;
                }
                // Page 2 skips the first 100 distinct addresses and keeps up to 50 after them.
                // Because the index rises only for new addresses, each page starts where the one
                // before it ended.
                if (index++ < page * PAGE_SIZE) {
                    continue;
                }
                String photoId = cursor.getString(2);
                // A missing photo id becomes "0".
                result.add(new Contact(cursor.getString(0), email, photoId == null ? "0" : photoId));
            }
        } catch (SecurityException e) {
            // Without contacts permission the query throws and the result stays empty.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(List<Contact> result) {
        contacts.addAll(result);
        adapter.notifyDataSetChanged();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared, so getProgressDialog returns null once the task is done.
        progressDialog = null;
    }
}
