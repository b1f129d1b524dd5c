/*
 * Lets the user pick device contacts by e-mail and returns the chosen addresses to the caller.
 * onCreate wires the invite and select-all buttons, then reads e-mail rows from the contacts
 * provider into a deduplicated Contact list and binds it to a multi-choice ListView. Each
 * Contact's selected flag is kept alongside the ListView's checked state. The invite button
 * returns the addresses of the selected contacts as an activity result.
 */
package com.ralmeto.adoosapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.ContactListAdapter;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.models.Contact;

import java.util.ArrayList;
import java.util.HashSet;

public class ContactListActivity extends TrackedActivity {


    /**
     * Null until populateContactList finds at least one row; its indexes are expected to match
     * adapter positions.
     */
    private ArrayList<Contact> contacts;
    private ListView contactsListView;
    private ContactListAdapter contactAdapter;
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        findViewById(R.id.invite_button).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               returnSelectedContacts();
           }
        });
        findViewById(R.id.select_all_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a toggle. If at least one row is checked, every row is unchecked;
                // otherwise every unselected row is checked. Both branches update the ListView and
                // the Contact flag together, relying on adapter position i matching contacts index
                // i.
                if(contactsListView.getCheckedItemCount() >= 1){
                    for(int i = 0; i < contactAdapter.getCount(); i++){
                        contactsListView.setItemChecked(i, false);
                        contacts.get(i).setSelected(false);
                    }
                }else{
                    for(int i = 0; i < contactAdapter.getCount(); i++){
                        if(!contacts.get(i).isSelected()) {
                            contactsListView.setItemChecked(i, true);
                            contacts.get(i).setSelected(true);
                        }
                    }
                }
            }
        });
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        populateContactList();
        TrackersManager.INSTANCE.trackEvent("Invite Friend Page", null);
    }

    /**
     * Reads the Contact selected flags rather than the ListView check state. With no contacts
     * loaded, or none selected, the result is still RESULT_OK with an empty list under
     * selected_contacts.
     */
    private void returnSelectedContacts(){
        ArrayList<String> emails = new ArrayList<>();
        if(contacts != null){
            for(Contact c : contacts){
                if(c.isSelected()){
                    emails.add(c.getEmail());
                }
            }
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("selected_contacts", emails);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    private void populateContactList() {

        // Build adapter with contact entries, one per distinct e-mail address
        HashSet<String> emails = new HashSet<>();
        // The selection drops rows whose address is empty. The sort puts display names without an
        // "@" before names containing one, then orders by name and then by address ignoring case,
        // so entries whose name is itself an address come last.
        Cursor cursor = getContentResolver().query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[]{
                        ContactsContract.CommonDataKinds.Email._ID,
                        ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Email.PHOTO_ID,
                        ContactsContract.CommonDataKinds.Email.DATA1,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Email.DATA, },
                "data1" + " NOT LIKE ''", null, "CASE WHEN "
                        + ContactsContract.Contacts.DISPLAY_NAME
                        + " NOT LIKE '%@%' THEN 1 ELSE 2 END, "
                        + ContactsContract.Contacts.DISPLAY_NAME
                        + ", " + "data1" + " COLLATE NOCASE");

        if (cursor.moveToFirst()) {
            // contacts is created only here, so an empty cursor leaves it null when the adapter is
            // built.
            contacts = new ArrayList<>();

            do {
                // Column indexes follow the projection: 1 is DISPLAY_NAME, 2 is PHOTO_ID and 3 is
                // DATA1 (the address).
                String name = cursor.getString(1);
                String email = cursor.getString(3);
                // A null photo ID is stored as the string "0".
                String id = cursor.isNull(2) ? "0" : cursor.getString(2);
                // Deduplication ignores case and keeps the first row in sort order, so of two rows
                // whose addresses differ only in letter case, only the earlier one is added, with
                // its original spelling.
                if (emails.add(email.toLowerCase())) {
                    contacts.add(new Contact(name, email, id));
                }

            } while (cursor.moveToNext());
        }

        cursor.close();


        contactsListView = (ListView) findViewById(R.id.contacts_listview);
        // Multiple choice lets getCheckedItemCount in the select-all handler count several checked
        // rows.
        contactsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        contactAdapter = new ContactListAdapter(contacts, ContactListActivity.this);
        contactsListView.setAdapter(contactAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simple_menu, menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
