/*
 * Fills a plain list of rows, one per MockItem, showing a label and an icon. The icon is found at
 * runtime from a drawable name stored in the item, and each row view's id is set to the item's
 * numeric id. Rows reuse the recycled convertView whenever one is passed in.
 */
package com.ralmeto.adoosapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.utils.MockItem;

import java.util.ArrayList;

public class MoreListAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList<MockItem> MoreItemList;
	
	public MoreListAdapter(Activity activity, ArrayList<MockItem> more) {
		this.activity = activity;
		this.MoreItemList = more;
		// The inflater is fetched once here and reused for every new row.
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return MoreItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return MoreItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay meaningful only while the list is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
        	vi = inflater.inflate(R.layout.more_item_row, null);

        TextView text = (TextView) vi.findViewById(R.id.more_item_text);
        ImageView image = (ImageView) vi.findViewById(R.id.more_item_icon);
        MockItem item = MoreItemList.get(position);
        // itemID() must be an integer string; e.g. "3" makes the row's view id 3, while a
        // non-numeric id throws NumberFormatException.
        vi.setId(Integer.parseInt(item.itemID()));
        text.setText(item.get("text"));
        
        Resources r = activity.getResources();
        // Turns the "src" name into a drawable id in this app's package; e.g. a name "x" resolves
        // to the same id as R.drawable.x.
        image.setImageResource(r.getIdentifier(item.get("src"), "drawable",
	    		activity.getPackageName()));
		return vi;
	}

}
