/*
 * Lists contacts with a name, an email and a checkbox, and stores each checkbox state on its
 * Contact through setSelected, so selections survive row reuse and can be read from the list
 * afterwards. A ViewHolder caches each row's views. The checkbox tag always holds the contact the
 * row currently shows, and both listeners read that tag rather than a captured position, so they
 * act on the right contact after the row is reused.
 */
package com.ralmeto.adoosapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.models.Contact;

import java.util.ArrayList;

public class ContactListAdapter extends BaseAdapter {


    private ArrayList<Contact> contacts = null;
    private Context currentContext;


    public ContactListAdapter(ArrayList<Contact> contacts, Context context) {

        this.contacts = contacts;
        this.currentContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem and getView still assume a non-null list.
        return (contacts == null)? 0 : contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        View rowView = view;

        if(rowView == null) {

            LayoutInflater inflater = (LayoutInflater) currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so layout params from the XML root are dropped and the
            // row uses default params.
            rowView = inflater.inflate(R.layout.contact_row, null);

            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.name = (TextView) rowView.findViewById(R.id.contact_name);
            viewHolder.email = (TextView) rowView.findViewById(R.id.contact_email);
            viewHolder.checkbox = (CheckBox) rowView.findViewById(R.id.contact_check);
            // Tapping anywhere on the row toggles the checkbox, which then fires the change
            // listener below.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    viewHolder.checkbox.setChecked(!viewHolder.checkbox.isChecked());
                }
            });
            viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    // The contact is read from the tag when the event fires, because this listener
                    // outlives the position the row was created for.
                    Contact newContact = (Contact) viewHolder.checkbox.getTag();
                    newContact.setSelected(compoundButton.isChecked());

                }
            });

            rowView.setTag(viewHolder);
            viewHolder.checkbox.setTag(contacts.get(position));

        } else {
            ViewHolder viewHolder = (ViewHolder) rowView.getTag();
            // The tag must be updated before setChecked runs: setChecked fires the listener, which
            // writes to the tagged contact. If the tag still pointed to the old contact, binding
            // contact B into a row that showed contact A would overwrite A's selection with B's.
            viewHolder.checkbox.setTag(contacts.get(position));
        }

        ViewHolder viewHolder = (ViewHolder) rowView.getTag();
        viewHolder.name.setText(contacts.get(position).getName());
        viewHolder.email.setText(contacts.get(position).getEmail());
        // Restores the stored state on every bind, so a reused row shows the new contact's
        // selection instead of the last one.
        viewHolder.checkbox.setChecked(contacts.get(position).isSelected());

        return rowView;
    }

    static class ViewHolder {

        protected TextView name;
        protected TextView email;
        protected CheckBox checkbox;
    }
}
