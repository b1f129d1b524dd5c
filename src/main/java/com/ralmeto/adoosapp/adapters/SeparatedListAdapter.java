/*
 * Combines several named adapters into one ListView list, each preceded by a header row built
 * through the headers ArrayAdapter. Flat positions are mapped by walking the sections in insertion
 * order, each taking one header slot plus its adapter's count; e.g. sections of 2 and 3 items give
 * header 0, items 1-2, header 3, items 4-6. The order of names in headers has to match the key
 * order of sections, because getView picks a header view by section index.
 */
package com.ralmeto.adoosapp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.ralmeto.adoosapp.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class SeparatedListAdapter extends BaseAdapter {

    /**
     * LinkedHashMap keeps insertion order, which defines row order.
     */
    public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
    public final ArrayAdapter<String> headers;
    public final static int TYPE_SECTION_HEADER = 0;

    private Context context;

    public SeparatedListAdapter(Context context) {
        this.context = context;
        headers = new ArrayAdapter<String>(context, R.layout.list_header, R.id.list_header_text);
    }

    /**
     * Removing first makes a re-added section move to the end in both collections, keeping their
     * orders aligned and names unique.
     */
    public void addSection(String section, Adapter adapter) {
        headers.remove(section);
        headers.add(section);
        sections.remove(section);
        sections.put(section, adapter);
    }

    public void removeSection(String section) {
        headers.remove(section);
        sections.remove(section);
    }

    @Override
    public Object getItem(int position) {
        // E.g. with sections of 2 and 3 items, position 4 is past the first section's size 3,
        // becomes 1, and returns the second section's item 0. A position past the end returns
        // null.
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            // check if position inside this section
            if (position == 0) return section;
            if (position < size) return adapter.getItem(position - 1);

            // otherwise jump into next section
            position -= size;
        }
        return null;
    }

    @Override
    public int getCount() {
        // total together all sections, plus one for each section header
        int total = 0;
        for (Adapter adapter : this.sections.values())
            total += adapter.getCount() + 1;
        return total;
    }

    @Override
    public int getViewTypeCount() {
        // assume that headers count as one, then total all sections
        int total = 1;
        for (Adapter adapter : this.sections.values())
            total += adapter.getViewTypeCount();
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // Types are offset per section: headers are 0, the first section's types start at 1, and
        // the next section's start after the first's getViewTypeCount. E.g. with one type then
        // two, second-section items get 2 or 3. A position past the end gives -1.
        int type = 1;
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            // check if position inside this section
            if (position == 0)
                return TYPE_SECTION_HEADER;
            if (position < size)
                return type + adapter.getItemViewType(position - 1);

            // otherwise jump into next section
            position -= size;
            type += adapter.getViewTypeCount();
        }
        return -1;
    }

    public boolean areAllItemsSelectable() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be clicked or selected.
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Index of the current section, used to fetch its header from headers.
        int sectionnum = 0;
        for (final Object section : this.sections.keySet()) {
            final Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            // check if position inside this section
            if (position == 0 && section.toString().equals(context.getString(R.string.MZCBF6)) && adapter instanceof LastSearchesAdapter) {

                View currentView = headers.getView(sectionnum, headerConvertView(convertView), parent);
                currentView.findViewById(R.id.delete_items_btn).setVisibility(View.VISIBLE);
                final LastSearchesAdapter lastSearches = (LastSearchesAdapter) adapter;
                currentView.findViewById(R.id.delete_items_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        lastSearches.clear();
                        removeSection(section.toString());
                        notifyDataSetChanged();
                    }
                });

                return currentView;

            } else if (position == 0 && section.toString().equals("dummy")) {
                View currentView = headers.getView(sectionnum, convertView, parent);
                currentView.getLayoutParams().height = 1;
                return currentView;
            }else if (position == 0) {
                View currentView = headers.getView(sectionnum, headerConvertView(convertView), parent);
                currentView.findViewById(R.id.delete_items_btn).setVisibility(View.GONE);
                // An empty section name hides the header text, but the header row stays.
                if(section.toString().isEmpty()) {
                    currentView.findViewById(R.id.list_header_text).setVisibility(View.GONE);
                }else{
                    currentView.findViewById(R.id.list_header_text).setVisibility(View.VISIBLE);
                }
                return currentView;
            }

            // Item rows are delegated with the same convertView, relying on the offset view types
            // so ListView hands back a view of the matching type.
            if (position < size) return adapter.getView(position - 1, convertView, parent);

            // otherwise jump into next section
            position -= size;
            sectionnum++;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private View headerConvertView(View convertView) {
        // A header shrunk for the dummy section is not reused for a real header.
        if (convertView != null && convertView.getLayoutParams() != null
                && convertView.getLayoutParams().height == 1) return null;
        return convertView;
    }
}
