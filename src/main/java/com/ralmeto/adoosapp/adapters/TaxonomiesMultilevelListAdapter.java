/*
 * Draws a taxonomy tree in a multi-level list. The list library calls isExpandable and
 * getSubObjects to walk each Taxonomy's children, and getViewForObject to draw each visible node.
 * Header nodes get a title row; other nodes get either an expandable row with an arrow or a leaf
 * row, indented by level. A tap on a row's text passes the taxonomy ID to the listener.
 * setOnTaxonomySelectedListener must be called before any tap, because the click handler uses the
 * listener without a null check.
 */
package com.ralmeto.adoosapp.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.interfaces.OnTaxonomySelectedListener;
import com.ralmeto.adoosapp.models.Taxonomy;
import com.ralmeto.adoosapp.utils.UnitConverter;

import java.util.List;

import pl.openrnd.multilevellistview.ItemInfo;
import pl.openrnd.multilevellistview.MultiLevelListAdapter;

public class TaxonomiesMultilevelListAdapter extends MultiLevelListAdapter {

    private Activity activity;
    private OnTaxonomySelectedListener taxonomySelectedListener;
    /**
     * Indent per level in dp; getIndentation multiplies it by the level and converts the result to
     * pixels.
     */
    private int indentationDP;

    public TaxonomiesMultilevelListAdapter(Activity activity, int indentationDP) {
        this.activity = activity;
        this.indentationDP = indentationDP;
    }

    @Override
    protected boolean isExpandable(Object mainModel) {
        // Every model object from the list is cast to Taxonomy, so any other type throws
        // ClassCastException.
        Taxonomy taxonomy = (Taxonomy) mainModel;
        return taxonomy.hasChildren();
    }

    @Override
    protected List<?> getSubObjects(Object mainModel) {
        Taxonomy taxonomy = (Taxonomy) mainModel;
        return taxonomy.getChildren();
    }

    @Override
    protected View getViewForObject(Object mainModel, View convertView, ItemInfo itemInfo) {
        final Taxonomy taxonomy = (Taxonomy) mainModel;

        // Rows are inflated fresh on every call and convertView is never reused; inflating with a
        // null root means the layout's root params are not resolved against a parent.
        LayoutInflater inflater = LayoutInflater.from(activity);
        View row;
        // Header rows show only a title and get no click handler.
        if (taxonomy.isHeader()) {
            row = inflater.inflate(R.layout.row_taxonomies_header, null);
            TextView titleView = (TextView) row.findViewById(R.id.header_title);
            titleView.setText(taxonomy.getHeaderTitle());
        } else {
            // create the row for the selected level
            if (itemInfo.isExpandable()) {
                row = inflater.inflate(R.layout.multilevel_listview_row_expandable_text, null);
                // show arrow on the right for expandable rows
                ImageView arrow = (ImageView) row.findViewById(R.id.btn_expand_icon);
                // check if item is expanded and set arrow state
                if (itemInfo.isExpanded()) {
                    arrow.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    arrow.setImageResource(R.drawable.ic_arrow_next);
                }
            } else {
                row = inflater.inflate(R.layout.multilevel_listview_row_child, null);
            }
            // configure the row
            TextView tv = (TextView) row.findViewById(R.id.row_textview);
            // set left padding depending on level
            tv.setPadding(getIndentation(itemInfo.getLevel()), tv.getPaddingTop(), tv.getPaddingRight(), tv.getPaddingBottom());
            // The name is a string resource ID, and 0 means none, so the text keeps its layout
            // default; setText(int) resolves the resource.
            if (taxonomy.getName() != 0) {
                tv.setText(taxonomy.getName());
            }
            // The listener sits on the text view, not on the whole row.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    taxonomySelectedListener.run(taxonomy.getID());
                }
            });
        }
        return row;
    }

    public void setOnTaxonomySelectedListener(OnTaxonomySelectedListener onTaxonomySelectedListener) {
        this.taxonomySelectedListener = onTaxonomySelectedListener;
    }

    private int getIndentation(int level) {
        // With indentationDP 16, level 2 gives dpToPx(32), and level 0 gives no indent.
        return UnitConverter.dpToPx(indentationDP * level);
    }
}
