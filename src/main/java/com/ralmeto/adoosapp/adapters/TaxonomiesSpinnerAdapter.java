/*
 * A spinner adapter over TaxonomyCount entries that draws both the closed view and the dropdown
 * from its own layouts. Every entry is labelled with its taxonomy name, and from the third entry
 * on, its count follows in parentheses.
 */
package com.ralmeto.adoosapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.models.TaxonomyCount;

import java.util.List;

public class TaxonomiesSpinnerAdapter extends ArrayAdapter<TaxonomyCount> {

    /**
     * The same list handed to ArrayAdapter; getItem reads it directly.
     */
    private List<TaxonomyCount> taxonomies;

    public TaxonomiesSpinnerAdapter(Context context, int textViewResourceId, List<TaxonomyCount> objects) {
        super(context, textViewResourceId, objects);
        this.taxonomies = objects;
    }

    @Override
    public TaxonomyCount getItem(int i) {
        return taxonomies.get(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return customGetView(R.layout.taxonomies_spinner_layout, position, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return customGetView(R.layout.taxonomies_spinner_dropdown_layout, position, parent);
    }

    /**
     * Inflates a new view on every call and ignores any recycled view.
     */
    private View customGetView(int resource, int position, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(resource, parent, false);

        TextView tv = (TextView) view.findViewById(R.id.taxonomy_name);
        // the first two entries are shown without a count
        if (position == 0 || position == 1) {
            // The name is a string resource ID; here setText(int) resolves it.
            tv.setText(taxonomies.get(position).taxonomy.getName());
        } else {

            // The other entries resolve the name through getString so the count can be appended;
            // for example, a name reading "Cars" with count 12 shows "Cars (12)".
            tv.setText(getContext().getString(taxonomies.get(
                    position).taxonomy.getName()) + " (" + taxonomies.get(position).count + ")");
        }

        return view;
    }

}
