/*
 * A list adapter that shows taxonomies as rows of title text and highlights the row chosen through
 * setSelectedPos. A title comes from one of three cases. The root taxonomy held by
 * TaxonomiesManager gets a fixed string. An entry whose name is the M1CTDP resource gets that
 * string with ":category" replaced by the name of the taxonomy found under the entry's own ID. Any
 * other entry uses getNameString. The icon view is hidden in every row.
 */
package com.ralmeto.adoosapp.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.helpers.BitmapLoader;
import com.ralmeto.adoosapp.models.Taxonomy;
import com.ralmeto.adoosapp.utils.TaxonomiesManager;

import java.util.List;

public class TaxonomyListAdapter extends BaseAdapter {

    protected Context currentContext;

    /** Reference a taxonomy model list */
    protected List<Taxonomy> taxonomyList;
    private LayoutInflater inflater;
    private BitmapLoader imageLoader;
    private final int REQ_WIDTH = 100, REQ_HEIGTH = 100; // non static
    /**
     * -1 means no selection; any other value highlights that position on the next getView.
     */
    private int selectedPos = -1;

    public TaxonomyListAdapter(Context currentContext, List<Taxonomy> taxonomyList){
        this.currentContext = currentContext;
        this.taxonomyList = taxonomyList;
        // Fetched once in the constructor and reused for every row.
        inflater = (LayoutInflater)currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = BitmapLoader.INSTANCE;
    }

    @Override
    public int getCount() {
        return taxonomyList.size();
    }

    @Override
    public Object getItem(int position) {
        return taxonomyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Reuses a recycled row when one is given.
        if(convertView == null)
            vi = inflater.inflate(R.layout.taxonomy_item, parent, false);

        /* Set a color for the selected taxonomy to let the user know
         * that (s)he landed on the right item
         */
        vi.setBackgroundResource(0);
        // The background must be cleared first because rows are recycled; otherwise a row
        // highlighted once would stay highlighted at other positions. Before API 16 the deprecated
        // setBackgroundDrawable is used, since setBackground exists only from API 16 on, and
        // @SuppressLint covers the newer call.
        if(selectedPos != -1 && position == selectedPos)
            if (Build.VERSION.SDK_INT < 16) {
                //noinspection deprecation
                vi.setBackgroundDrawable(new ColorDrawable(currentContext.getResources().getColor(R.color.lightest_gray)));
            } else {
                vi.setBackground(new ColorDrawable(currentContext.getResources().getColor(R.color.lightest_gray)));
            }

        ImageView taxonomyIcon = (ImageView)vi.findViewById(R.id.taxonomy_icon);
        TextView taxonomyTitle = (TextView)vi.findViewById(R.id.taxonomy_title);

        // Need a nicer way to filter out if this is the ROOT item
        final Taxonomy taxonomy = taxonomyList.get(position);
        // The root entry is found with equals against the manager's root taxonomy.
        if(taxonomy.equals(TaxonomiesManager.INSTANCE.getRootTaxonomy())) {
            taxonomyTitle.setText(currentContext.getString(R.string.M3DJ71));
        } else {
            if(taxonomy.getName() != R.string.M1CTDP) {
                taxonomyTitle.setText(taxonomy.getNameString());
            } else {
                // If the resource reads "All in :category" and the found taxonomy's name reads
                // "Cars", the title becomes "All in Cars". findTaxonomy must return a taxonomy for
                // this ID, because its name is read without a check.
                taxonomyTitle.setText(currentContext.getString(R.string.M1CTDP).replace(":category", currentContext.getString(
                        TaxonomiesManager.INSTANCE.findTaxonomy(taxonomy.getID().intValue()).getName())));
            }
        }

        taxonomyIcon.setVisibility(View.GONE);

        return vi;
    }

    /**
     * Takes effect on the next getView; the adapter does not notify itself, so the caller must
     * refresh the list for the change to show.
     */
    public void setSelectedPos(int pos) {
        this.selectedPos = pos;
    }

}
