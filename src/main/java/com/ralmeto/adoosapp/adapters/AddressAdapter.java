/*
 * Binds a list of Address records to the rows of an AdapterView and turns a tap on a row into a
 * selection result. getView reuses a recycled row through the holder stored in its tag and fills
 * four text fields from the address at that position. It then attaches a click listener that posts
 * an AddressEvent on the default EventBus and finishes the hosting activity, so a subscriber
 * receives the chosen address as the screen closes.
 */
package com.ralmeto.adoosapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.events.AddressEvent;
import com.ralmeto.adoosapp.models.Address;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AddressAdapter extends BaseAdapter{

    private final Context mContext;
    /**
     * Kept by reference, so later changes the caller makes to this list show up in getCount and
     * getView.
     */
    private final List<Address> mAddresses;

    public AddressAdapter(Context context, List<Address> addresses) {
        mContext = context;
        mAddresses = addresses;
    }

    @Override
    public int getCount() {
        return mAddresses.size();
    }

    @Override
    public Object getItem(int position) {
        return mAddresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an id stays tied to an address only while the
        // list order stays the same.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        AddressViewHolder viewHolder;
        // A null convertView means there is no recycled row; the newly inflated row gets a holder
        // in its tag so later reuse skips the findViewById lookups.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.address_row, null);

            viewHolder = new AddressViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.address_name);
            viewHolder.address = (TextView) convertView.findViewById(R.id.address_address);
            viewHolder.cityState = (TextView) convertView.findViewById(R.id.address_city);
            viewHolder.zip= (TextView) convertView.findViewById(R.id.address_zip);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (AddressViewHolder) convertView.getTag();
        }

        final Address address = mAddresses.get(position);

        viewHolder.name.setText(address.getCompleteName());
        viewHolder.address.setText(address.getCompleteAddress());
        viewHolder.cityState.setText(address.getCityState());
        viewHolder.zip.setText(address.getZipCode());

        // The listener is replaced on every bind so it captures the address now at this position.
        // The context must be an Activity for the cast in onClick to succeed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new AddressEvent(address, false));
                ((Activity)mContext).finish();
            }
        });

        return convertView;

    }

    /**
     * Caches the four TextViews that are found once, when the row is inflated.
     */
    static class AddressViewHolder {
        protected TextView name;
        protected TextView address;
        protected TextView cityState;
        protected TextView zip;
    }

}
