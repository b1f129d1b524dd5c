/*
 * Lists contacts with a photo, a label and an action button whose text and style reflect whether
 * each contact is invited or followed. The invite flag picks the wording: when it is false the
 * button starts with a different string and invited contacts get a different label and size. A new
 * row is inflated on every call and the reused view passed in is ignored, so the holder only
 * carries views within one call.
 */
package com.ralmeto.adoosapp.adapters;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.models.Contact;

import java.util.ArrayList;

public class ContactListAdapter2 extends BaseAdapter{


    private ArrayList<Contact> contacts = null;
    private Context currentContext;
    /**
     * Boxed but always assigned from a primitive in the constructor, so the unboxing below cannot
     * meet null.
     */
    private Boolean invite;


    public ContactListAdapter2(ArrayList<Contact> contacts, Context context, boolean invite) {

        this.contacts = contacts;
        this.currentContext = context;
        this.invite = invite;
    }


    @Override
    public int getCount() {
        return contacts.size();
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

        LayoutInflater inflater = (LayoutInflater) currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row every time means no state left over from a previous contact needs resetting.
        View rowView = inflater.inflate(R.layout.contact_row2, null);

        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.image = (ImageView) rowView.findViewById(R.id.contact_image);
        viewHolder.name = (TextView) rowView.findViewById(R.id.contact_name);
        viewHolder.button = (Button) rowView.findViewById(R.id.invite_button);

        rowView.setTag(viewHolder);
        viewHolder.button.setTag(contacts.get(position));

        ViewHolder viewHolder1 = (ViewHolder) rowView.getTag();

        String name = contacts.get(position).getName();

        // Falls back to the email when the name is null or empty.
        if(name != null && !name.isEmpty()) {
            viewHolder1.name.setText(name);
        }else {
            viewHolder1.name.setText(contacts.get(position).getEmail());
        }

        if(!invite)
            viewHolder1.button.setText(currentContext.getString(R.string.MT9SQJ));


        // The invited and following checks run in order, so a contact that is both ends with the
        // following text. Both set the size to 12sp in invite mode and 15sp otherwise, and both
        // make the button non-clickable.
        if(contacts.get(position).isInvited()) {
            viewHolder1.button.setClickable(false);
            String text = (invite)? "Connected*" : currentContext.getString(R.string.MCN4G4);
            viewHolder1.button.setText(text);
            viewHolder1.button.setTextSize(TypedValue.COMPLEX_UNIT_SP, (invite) ? 12 : 15);
            viewHolder1.button.setBackgroundColor(currentContext.getResources().getColor(R.color.theme_primary));

        }

        if(contacts.get(position).isFollowing()) {
            viewHolder1.button.setClickable(false);
            String text = currentContext.getString(R.string.MSMRNW);
            viewHolder1.button.setText(text);
            viewHolder1.button.setTextSize(TypedValue.COMPLEX_UNIT_SP, (invite) ? 12 : 15);
            viewHolder1.button.setBackgroundColor(currentContext.getResources().getColor(R.color.theme_primary));
        }


        // getPhotoId must parse as a long or this throws NumberFormatException; the ID is appended
        // to the contacts Data URI to address the photo row.
        Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI,
                Long.parseLong(contacts.get(position).getPhotoId()));

        // A photo ID of 0 means no photo, so the default avatar is shown instead.
        if(Long.parseLong(contacts.get(position).getPhotoId()) != 0) {
            Log.d("tag", uri.toString());
            viewHolder1.image.setImageURI(uri);
        }else
            viewHolder1.image.setImageResource(R.drawable.default_avatar2);

        return rowView;
    }

    static class ViewHolder {

        protected TextView name;
        protected TextView email;
        protected ImageView image;
        protected Button button;
    }
}
