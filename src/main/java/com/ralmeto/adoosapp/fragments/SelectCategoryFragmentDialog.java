/*
 * Dialog that lists the taxonomies from TaxonomiesManager in a grid; tapping one passes it to the
 * TaxonomyListener and dismisses. Subclasses change the behaviour by overriding getTaxonomies,
 * setCategoriesAdapter and showCategoryAds. onCreate sets the untitled style before the dialog is
 * built, and onCreateView inflates the layout and wires the grid.
 */
package com.ralmeto.adoosapp.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.TaxonomyListAdapter;
import com.ralmeto.adoosapp.interfaces.TaxonomyListener;
import com.ralmeto.adoosapp.models.Taxonomy;
import com.ralmeto.adoosapp.utils.TaxonomiesManager;

import java.util.List;

public class SelectCategoryFragmentDialog extends DialogFragment{

    /**
     * May be null; a selection then only dismisses the dialog.
     */
    TaxonomyListener listener;

    public void setListener(TaxonomyListener listener){
        this.listener=listener;
    }
    View rootview;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_categorylist_dialog, container, false);
        setCancelable(true);
        setButtonListeners();
        setCategoriesAdapter(rootview);
        return rootview;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.SelectCategoryDialog);
    }

    protected void setCategoriesAdapter(View view){
        GridView categoriesContainer = (GridView)view.findViewById(R.id.category_list);
        categoriesContainer.setAdapter(new TaxonomyListAdapter(getActivity(), getTaxonomies()));
        categoriesContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The list is read again at click time, so index i must still match the list the
                // adapter was built from.
                showCategoryAds(getTaxonomies().get(i));
            }
        });
    }

    protected List<Taxonomy> getTaxonomies(){
        return TaxonomiesManager.INSTANCE.getTaxonomies();
    }

    /**
     * Notifies first and then dismisses, so the listener runs while the dialog is still attached.
     */
    protected void showCategoryAds(Taxonomy taxonomy) {
        if (listener!=null){
            listener.onTaxonomySelected(taxonomy);
        }
        dismiss();
    }

    private void setButtonListeners(){
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
    }


}
