package com.ralmeto.adoosapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;

import java.util.Arrays;
import java.util.List;

public class DistanceListAdapter extends BaseAdapter {
    /**
     * The list is static, so the selected flags are shared by every instance of this adapter and
     * survive between screens in the same process.
     */
    private static final List<DistanceViewHolder> ITEMS;
    static {
        // Arrays.asList gives a fixed-size list, so add or remove throws
        // UnsupportedOperationException; positions 0 to 14 map to these distances in ascending
        // order.
        ITEMS = Arrays.asList(
                new DistanceViewHolder(1),
                new DistanceViewHolder(2),
                new DistanceViewHolder(3),
                new DistanceViewHolder(4),
                new DistanceViewHolder(5),
                new DistanceViewHolder(7),
                new DistanceViewHolder(10),
                new DistanceViewHolder(15),
                new DistanceViewHolder(20),
                new DistanceViewHolder(25),
                new DistanceViewHolder(30),
                new DistanceViewHolder(35),
                new DistanceViewHolder(40),
                new DistanceViewHolder(45),
                new DistanceViewHolder(50)
        );
    }

    private Context mContext;
    private Integer selectedValue;

    public DistanceListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return ITEMS.size();
    }

    @Override
    public DistanceViewHolder getItem(int position) {
        return ITEMS.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.distance_row, null);

        // Position indexes ITEMS directly and must lie in 0..getCount()-1.
        DistanceViewHolder viewHolder = ITEMS.get(position);

        TextView view = (TextView) rowView.findViewById(R.id.row_textview);
        view.setText(viewHolder.getValue().toString());

        if (viewHolder.isSelected()) {
            rowView.findViewById(R.id.image_tick).setVisibility(View.VISIBLE);
        } else {
            rowView.findViewById(R.id.image_tick).setVisibility(View.GONE);
        }

        return rowView;
    }

    /**
     * Returns the shared static list itself, so flag changes made through it show in every
     * adapter.
     */
    public List<DistanceViewHolder> getItems() {
        return ITEMS;
    }


    /**
     * Static class to assist in maintaining state in the ListView. Has a selected flag
     * that is updated and checked when the view is redrawn.
     */
    private static class DistanceViewHolder {
        private Integer value;
        private boolean selected = false;

        public DistanceViewHolder(Integer value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

    }

    /**
     * Sets an item (by position) in the listview to be selected
     * @param position position from for the row in the listview to be selected
     */
    public void setSelectedItem(int position) {
        // First uncheck all the views
        for (DistanceViewHolder holder : ITEMS) holder.setSelected(false);
        // Now mark current value as checked
        DistanceViewHolder holder = ITEMS.get(position);
        holder.setSelected(true);
        // The distance is stored rather than the position, e.g. position 5 stores 7.
        selectedValue = holder.getValue();
        notifyDataSetChanged();
    }

    /**
     * Returns the selected distance value
     * @return the selected value, or null if nothing is selected
     */
    public Integer getSelectedValue() {
        return selectedValue;
    }

    /**
     * Clears any item that is currently marked as selected
     */
    public void clearSelected() {
        for (DistanceViewHolder holder : ITEMS) holder.setSelected(false);
        notifyDataSetChanged();
        selectedValue = null;
    }

    /**
     * Selects by distance value rather than by position, clearing every other item.
     */
    public void setSelectedValue(Integer value) {
        selectedValue = null;
        for (DistanceViewHolder holder : ITEMS) {
            // Integer references are compared with ==; the listed values 1 to 50 fall in the range
            // that Integer.valueOf caches (-128 to 127).
            if (holder.getValue() == value) {
                holder.setSelected(true);
                selectedValue = value;
            } else {
                holder.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }
}
