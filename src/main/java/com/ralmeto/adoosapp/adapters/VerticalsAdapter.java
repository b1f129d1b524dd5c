package com.ralmeto.adoosapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.ralmeto.adoosapp.models.VerticalValue;

import java.util.List;

/**
 * Lists the values of a vertical attribute, each row checked while its holder is selected.
 */
public class VerticalsAdapter extends BaseAdapter {
    private final Context context;
    private final List<VerticalValue.Holder> values;

    public VerticalsAdapter(Context context, List<VerticalValue.Holder> values) {
        this.context = context;
        this.values = values;
    }

    public List<VerticalValue.Holder> getValues() {
        return values;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public VerticalValue.Holder getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) convertView;
        if (row == null) {
            row = (CheckedTextView) LayoutInflater.from(context)
                    .inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        }
        VerticalValue.Holder holder = values.get(position);
        row.setText(holder.getValue().getLocale());
        row.setChecked(holder.isSelected());
        return row;
    }
}
