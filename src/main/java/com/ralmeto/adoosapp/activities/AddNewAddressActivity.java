/*
 * Collects a postal address from a form, flags required fields as soon as they are emptied, and on
 * save posts the filled Address on the default EventBus and closes. First name, last name, street,
 * city, state and zip are required. Suite or apartment is optional and has no blank-check watcher.
 */
package com.ralmeto.adoosapp.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.events.AddressEvent;
import com.ralmeto.adoosapp.models.Address;

import org.greenrobot.eventbus.EventBus;

public class AddNewAddressActivity extends TrackedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_address);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        initialize();
    }

    private void initialize() {
        // Declared final so the anonymous click listener below can read them.
        final EditText firstName, lastName, streetName, suitApt, city, st, zip;
        firstName = (EditText) findViewById(R.id.add_new_address_first_name);
        lastName = (EditText) findViewById(R.id.add_new_address_last_name);
        streetName = (EditText) findViewById(R.id.add_new_address_street);
        suitApt = (EditText) findViewById(R.id.add_new_address_suite_apt);
        city = (EditText) findViewById(R.id.add_new_address_city);
        st = (EditText) findViewById(R.id.add_new_address_state);
        zip = (EditText) findViewById(R.id.add_new_address_zip);

        findViewById(R.id.add_new_address_save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // checkField returns true for an empty field, and the && chain stops at the first
                // empty one. Fields are checked in the order first name, last name, street, zip,
                // city, state, so each tap marks only one field. Suite or apartment is never
                // checked and may be stored as an empty string.
                if(!checkField(firstName) && !checkField(lastName) && !checkField(streetName) &&
                        !checkField(zip) && !checkField(city) && !checkField(st)) {
                    Address address = new Address();
                    address.setName(firstName.getText().toString());
                    address.setSurname(lastName.getText().toString());
                    address.setStreet(streetName.getText().toString());
                    address.setSuitApartment(suitApt.getText().toString());
                    address.setCity(city.getText().toString());
                    address.setState(st.getText().toString());
                    address.setZipCode(zip.getText().toString());

                    // The address leaves this screen only through the event; nothing is stored
                    // here, so only subscribers registered at posting time receive it.
                    EventBus.getDefault().post(new AddressEvent(address));
                    finish();
                }
            }
        });

        // Each required field gets its own watcher bound to that field, so clearing it shows an
        // error right away instead of waiting for save.
        firstName.addTextChangedListener(getTextWatcher(firstName));

        lastName.addTextChangedListener(getTextWatcher(lastName));

        streetName.addTextChangedListener(getTextWatcher(streetName));

        city.addTextChangedListener(getTextWatcher(city));

        st.addTextChangedListener(getTextWatcher(st));

        zip.addTextChangedListener(getTextWatcher(zip));
    }

    /**
     * Same rule as in the save check: true means the field is empty and has been marked with the
     * R.string.M6NJII error.
     */
    protected boolean checkField(EditText et) {
        if(et.getText().toString().length() <= 0) {
            et.setError(getString(R.string.M6NJII));
            return true;
        }
        return false;
    }

    @NonNull
    private TextWatcher getTextWatcher(final EditText edittext) {
        return new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Marks the field only when its text becomes empty. The error text here is a
                // literal, not the string resource that checkField uses.
                if (edittext.getText().toString().length() <= 0) {
                    edittext.setError("This field cannot be blank");
                }
            }
        };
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simple_menu, menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }
}
