/*
 * Builds one row for each search, where a search is a map of string keys (query, taxonomyID,
 * rangeID, priceMin, priceMax), showing a title plus optional category, distance and price lines.
 * canSaveSearches chooses between two row modes: a save button, or an alert toggle with a delete
 * button. Row taps, save and delete are all passed to the hosting SavedSearchesAbstractActivity,
 * which the context must be, together with the list or the position. registerDataSetObserver keeps
 * no observer.
 */
package com.ralmeto.adoosapp.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.SavedSearchesAbstractActivity;
import com.ralmeto.adoosapp.constants.DistanceConstants;
import com.ralmeto.adoosapp.models.Taxonomy;
import com.ralmeto.adoosapp.utils.TaxonomiesManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchesListAdapter implements ListAdapter {
    Context context;
    /**
     * Shared with the activity, which receives this same list in saveSearch and deleteSearch.
     */
    List<Map<String, String>> searches;
    /**
     * True shows the save button on each row; false shows the alert and delete controls instead.
     */
    boolean canSaveSearches;

    public SearchesListAdapter(Context context, List<Map<String, String>> searches, boolean canSaveSearches) {
        this.context = context;
        this.searches = searches;
        this.canSaveSearches = canSaveSearches;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getCount() {
        return searches.size();
    }

    @Override
    public Map<String, String> getItem(int position) {
        return searches.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A row is inflated fresh on every call, which matters because the texts below are
        // appended to the layout's own labels and would pile up on a reused view.
        final View rowView = inflater.inflate(R.layout.saved_search_item, null);

        if (canSaveSearches) {
            rowView.findViewById(R.id.save_search_button).setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.saved_search_buttons).setVisibility(View.GONE);
        } else {
            rowView.findViewById(R.id.save_search_button).setVisibility(View.GONE);
            rowView.findViewById(R.id.saved_search_buttons).setVisibility(View.VISIBLE);

            final ImageView alerts = (ImageView) rowView.findViewById(R.id.alert_button);
            // The tag holds the alert's on/off state. It starts off and is not stored in the
            // search map, so it resets whenever the row is rebuilt.
            alerts.setTag(false);
            alerts.setImageResource(R.drawable.ic_bell);
            alerts.setColorFilter(Color.GRAY);
            alerts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Off to on tints the bell orange, and on to off tints it gray again; only the
                    // tint changes, never the icon.
                    if (!(boolean) v.getTag()) {
                        v.setTag(true);
                        alerts.setImageResource(R.drawable.ic_bell);
                        alerts.setColorFilter(context.getResources().getColor(R.color.orange));
                    } else {
                        v.setTag(false);
                        alerts.setImageResource(R.drawable.ic_bell);
                        alerts.setColorFilter(Color.GRAY);
                    }
                }
            });
        }

        // A category is looked up only when the map has a taxonomyID, whose value must parse as an
        // int.
        Taxonomy taxonomy = searches.get(position).containsKey("taxonomyID")
                ? TaxonomiesManager.INSTANCE.findTaxonomy(Integer.parseInt(searches.get(position).get("taxonomyID")))
                : null;
        // The title prefers the query text, falls back to the category name, and stays ": " when
        // there is neither. Example: query "bike" with any taxonomyID gives ": bike", and the
        // category still appears on its own line.
        String title = ": ";
        if (!TextUtils.isEmpty(searches.get(position).get("query"))) {
            title += searches.get(position).get("query");
        } else if (taxonomy != null) {
            title += context.getString(taxonomy.getName());
        }
        ((TextView) rowView.findViewById(R.id.saved_search_item_title)).append(title);

        // Shown whenever the key names a known category, independent of which value became the title.
        if (taxonomy != null) {
            rowView.findViewById(R.id.saved_search_item_category).setVisibility(View.VISIBLE);
            ((TextView) rowView.findViewById(R.id.saved_search_item_category)).append(": " + context.getString(taxonomy.getName()));
        } else {
            rowView.findViewById(R.id.saved_search_item_category).setVisibility(View.GONE);
        }
        if (searches.get(position).containsKey("rangeID")) {
            // A rangeID of 0 hides the distance line just as a missing key does; other values go
            // through DistanceConstants.findById to get a string resource.
            if (Integer.parseInt(searches.get(position).get("rangeID")) != 0) {
                rowView.findViewById(R.id.saved_search_item_distance).setVisibility(View.VISIBLE);
                ((TextView) rowView.findViewById(R.id.saved_search_item_distance)).append(": " + context.getString(DistanceConstants.findById(Integer.parseInt(searches.get(position).get("rangeID"))).getStringRes()));
            } else {
                rowView.findViewById(R.id.saved_search_item_distance).setVisibility(View.GONE);
            }
        } else {
            rowView.findViewById(R.id.saved_search_item_distance).setVisibility(View.GONE);
        }
        // The price line appears if either bound is present. A missing minimum shows as "0" and a
        // missing maximum as a string resource. Example: only priceMax "500" gives ": 0 - 500".
        if (searches.get(position).containsKey("priceMax") || searches.get(position).containsKey("priceMin")) {
            rowView.findViewById(R.id.saved_search_item_price).setVisibility(View.VISIBLE);
            String priceRange = ": ";
            priceRange += searches.get(position).containsKey("priceMin") ? searches.get(position).get("priceMin") : "0";
            priceRange += " - ";
            priceRange += searches.get(position).containsKey("priceMax") ? searches.get(position).get("priceMax") : context.getString(R.string.MYFMRF);
            ((TextView) rowView.findViewById(R.id.saved_search_item_price)).append(priceRange);
        } else {
            rowView.findViewById(R.id.saved_search_item_price).setVisibility(View.GONE);
        }

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the map, so changes the activity makes to its HashMap leave the stored
                // search as it was.
                HashMap<String, String> selectedSearch = new HashMap<String, String>(searches.get(position));
                ((SavedSearchesAbstractActivity) context).performSearch(selectedSearch, canSaveSearches);
            }
        });

        // The save listener is attached in both modes; only the button's visibility depends on
        // canSaveSearches.
        rowView.findViewById(R.id.save_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SavedSearchesAbstractActivity) context).saveSearch(searches, position);
            }
        });

        rowView.findViewById(R.id.delete_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting waits for the user to confirm in a dialog.
                showConfirmDeletionDialog(position);
            }
        });

        return rowView;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return searches.isEmpty();
    }

    /**
     * Only the positive button calls deleteSearch with the list and the position; cancel just
     * closes the dialog.
     */
    private void showConfirmDeletionDialog(final int searchToDelete) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.MOQWQC)
                .setMessage(R.string.M8RDE1)
                .setPositiveButton(R.string.MSDKGK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((SavedSearchesAbstractActivity) context).deleteSearch(searches, searchToDelete);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
