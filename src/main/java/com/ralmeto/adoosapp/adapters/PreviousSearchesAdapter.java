/*
 * A list adapter that turns a list of Address objects into rows. Position 0 is always drawn as a
 * "my location" row, with its own layout, a tinted icon and a fixed string. Every other row shows
 * the address without its country as the title, falling back to the country name, and shows the
 * country as the description. A tap on any row passes that row's Address and the my-location flag
 * to the abstract onItemClick, so each subclass decides what a selection does.
 */
package com.ralmeto.adoosapp.adapters;

import android.content.Context;
import android.location.Address;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.utils.AddressUtils;
import com.ralmeto.adoosapp.utils.ColorUtils;
import com.zendesk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class PreviousSearchesAdapter extends BaseAdapter {

	/**
	 * Position 0 is reserved for the my-location row, yet getView still reads mDataSet.get(0), so
	 * the list must hold an entry there, and that Address is what onItemClick receives for the
	 * row.
	 */
	private static final int MY_LOCATION_POSITION = 0;

	private final Context mContext;
	private List<Address> mDataSet = new ArrayList<Address>();

	public PreviousSearchesAdapter(Context context, List<Address> addresses) {
		this.mContext = context;
		// The caller's list itself is kept, not a copy, and it replaces the empty list from the
		// field initializer, so the caller's later changes appear after notifyDataSetChanged.
		this.mDataSet = addresses;
	}

	@Override
	public int getCount() {
		return mDataSet.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataSet.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final Address item = mDataSet.get(position);
		final boolean isMyLocation = isMyLocation(position);

		// The recycled view argument is never reused: with two row layouts, a fresh row is
		// inflated on every call and assigned over it.
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (isMyLocation) {
			view = inflater.inflate(R.layout.row_location, parent, false);
			ImageView icon = (ImageView) view.findViewById(R.id.row_location_item_image);
			TextView title = (TextView) view.findViewById(R.id.row_location_item_text);

			icon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_my_location));
			icon.setColorFilter(ColorUtils.getColor(mContext, R.color.widgets_blue2));
			title.setText(R.string.MEUVH5);
		} else {
			view = inflater.inflate(R.layout.row_previous_location, parent, false);
			TextView title = (TextView) view.findViewById(R.id.row_location_item_text);
			TextView description = (TextView) view.findViewById(R.id.row_location_item_description);

			String country = item.getCountryName();
			String addressText = AddressUtils.getAddressWithoutCountry(item);
			// Example: if getAddressWithoutCountry returns an empty string, the title falls back
			// to the country, so the title and the description both show the country name.
			if (StringUtils.isEmpty(addressText)) {
				title.setText(country);
			} else {
				title.setText(addressText);
			}
			description.setText(country);
		}

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item and the flag are final locals captured per row, so each listener
				// reports the row it was built for.
				onItemClick(item, isMyLocation);
			}
		});

		return view;
	}

	/**
	 * Called from the row click; isMyLocation is true only for position 0.
	 */
	protected abstract void onItemClick(final Address item, final boolean isMyLocation);

	private boolean isMyLocation(int position) {
		return position == MY_LOCATION_POSITION;
	}
}
