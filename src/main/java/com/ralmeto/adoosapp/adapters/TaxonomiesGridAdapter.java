/*
 * Binds a list of taxonomies to grid cells that show each name. Tapping a cell starts a search on
 * the home activity, filtered by that taxonomy's ID.
 */
package com.ralmeto.adoosapp.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.AbstractHomeActivity;
import com.ralmeto.adoosapp.models.Taxonomy;
import com.ralmeto.adoosapp.viewholders.TaxonomyViewHolder;

import java.util.HashMap;
import java.util.List;

@Deprecated
public class TaxonomiesGridAdapter extends RecyclerView.Adapter<TaxonomyViewHolder> {

    /**
     * Held by reference; both the item count and binding read it directly.
     */
    private final List<Taxonomy> taxonomies;
    private final AbstractHomeActivity homeActivity;

    public TaxonomiesGridAdapter(AbstractHomeActivity homeActivity, List<Taxonomy> taxonomyCounts) {
        this.taxonomies = taxonomyCounts;
        this.homeActivity = homeActivity;
    }

    @Override
    public TaxonomyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching it, so the RecyclerView can attach the cell itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_gridview, parent, false);
        return new TaxonomyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TaxonomyViewHolder holder, int position) {
        final Taxonomy taxonomy = taxonomies.get(position);
        holder.getTitle().setText(taxonomy.getName());
        // The listener is replaced on every bind, so a recycled cell searches for the taxonomy it
        // now shows. The parameter map has one "taxonomyID" key holding the ID as a string, and
        // the two flags pass unchanged to startSearch.
        holder.getLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("taxonomyID", String.valueOf(taxonomy.getID()));
                homeActivity.startSearch(map, true, false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return taxonomies.size();
    }
}
