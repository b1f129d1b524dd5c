/*
 * Lists saved searches in a ListView. Each entry is a map with "query" and "taxonomyID"; its row
 * shows the query, with the taxonomy name as a subtitle when one is found. Tapping a row puts the
 * query into the home activity's search view and starts a search with a copy of that entry's
 * parameters. clear wipes both the stored "lastSearches" value and the list in memory.
 */
package com.ralmeto.adoosapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.AbstractHomeActivity;
import com.ralmeto.adoosapp.models.Taxonomy;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.ralmeto.adoosapp.utils.TaxonomiesManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LastSearchesAdapter extends BaseAdapter {

    private final AbstractHomeActivity homeActivity;
    private final List<Map<String,String>> addedSearches;

    public LastSearchesAdapter(AbstractHomeActivity homeActivity, List<Map<String,String>> lastSearches) {
        this.homeActivity = homeActivity;
        this.addedSearches = lastSearches;
    }

    @Override
    public int getCount() {
        return addedSearches.size();
    }

    @Override
    public Object getItem(int position) {
        return addedSearches.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index serves as the id, so ids are stable only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused, so the subtitle visibility and click listener below are set again on
        // each call.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) homeActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.text_row, parent, false);
        }
        // The copy keeps the click listener's parameters unaffected by later changes to the shared
        // list.
        final HashMap<String, String> searchParams = new HashMap<>(addedSearches.get(position));
        final String query = addedSearches.get(position).get("query");
        final String taxonomyId = addedSearches.get(position).get("taxonomyID");

        ((TextView) convertView.findViewById(R.id.row_textview)).setText(query);
        // Only IDs above 1 are looked up: "0" or "1" shows no subtitle, and a non-numeric ID
        // throws NumberFormatException. The name is used as a string resource id.
        final Taxonomy taxonomy = taxonomyId != null && Integer.parseInt(taxonomyId) > 1
                ? TaxonomiesManager.INSTANCE.findTaxonomy(Integer.parseInt(taxonomyId)) : null;
        if (taxonomy != null) {
            convertView.findViewById(R.id.row_textview_subtitle).setVisibility(View.VISIBLE);
            ((TextView) convertView.findViewById(R.id.row_textview_subtitle)).setText(
                    taxonomy.getName().intValue());
        } else {
            convertView.findViewById(R.id.row_textview_subtitle).setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeActivity.getSearchView().setQuery(query, false);
                homeActivity.startSearch(searchParams, true, false);
            }
        });

        return convertView;
    }

    public void clear() {
        // commit writes the empty JSON array synchronously, before the in-memory list is cleared.
        PreferencesManager.INSTANCE.edit().putString("lastSearches", "[]").commit();
        addedSearches.clear();
    }
}
