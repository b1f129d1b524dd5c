/*
 * Single-column category picker embedded in a screen: it highlights the tapped row and reports it
 * to the listener without dismissing. It can show a list supplied by the caller in place of the
 * global taxonomies, optionally with the parent of the first entry placed on top.
 */
package com.ralmeto.adoosapp.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.TaxonomyListAdapter;
import com.ralmeto.adoosapp.models.Taxonomy;

import java.util.ArrayList;
import java.util.List;

public class SelectCategoryFragment extends SelectCategoryFragmentDialog {
    private GridView categoriesContainer;
    private List<Taxonomy> taxonomyList;
    private Boolean showFather = false;

    @Override
    protected void showCategoryAds(Taxonomy taxonomy) {
        if(listener != null) {
            listener.onTaxonomySelected(taxonomy);
        }
    }

    @Override
    protected void setCategoriesAdapter(View view) {
        // The parent builds the adapter from getTaxonomies(), which here returns taxonomyList when
        // set, so setTaxonomyList must run before the view is created; the parent's click listener
        // is then replaced.
        super.setCategoriesAdapter(view);
        view.findViewById(R.id.vertical_separator).setVisibility(View.VISIBLE);
        categoriesContainer = (GridView)view.findViewById(R.id.category_list);
        categoriesContainer.setVerticalSpacing(0);
        categoriesContainer.setNumColumns(1);
        categoriesContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ((TaxonomyListAdapter) categoriesContainer.getAdapter()).setSelectedPos(i);
                ((TaxonomyListAdapter) categoriesContainer.getAdapter()).notifyDataSetChanged();
                // Calls this class's showCategoryAds, so the picker stays open after a selection.
                showCategoryAds(getTaxonomies().get(i));
            }
        });
    }

    @Override
    protected List<Taxonomy> getTaxonomies(){
        // Falls back to the global list until setTaxonomyList has been called.
        return taxonomyList != null ? taxonomyList : super.getTaxonomies();
    }

    public void setTaxonomyList(List<Taxonomy> taxonomyList){
        // With showFather on, the list must not be empty, since get(0) is read. Given [A, B] whose
        // parent is P, the stored list is [P, A, B], shifting each original index by one.
        if (showFather && taxonomyList.get(0).hasFather()) {
            this.taxonomyList = new ArrayList<>();
            this.taxonomyList.add(taxonomyList.get(0).getFatherWithoutChildren());
            this.taxonomyList.addAll(taxonomyList);
        }
        else{
            this.taxonomyList = taxonomyList;
        }
    }

    /**
     * Position -1 clears the highlight; it needs the view already built, because
     * categoriesContainer is set only there.
     */
    public void removeSelected(){
        ((TaxonomyListAdapter) categoriesContainer.getAdapter()).setSelectedPos(-1);
        ((TaxonomyListAdapter) categoriesContainer.getAdapter()).notifyDataSetChanged();
    }

    public void setShowFather(Boolean showFather) {
        this.showFather = showFather;
    }
}
