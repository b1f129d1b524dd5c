/*
 * Backs an expandable list of taxonomies in which each group is either a header row showing a
 * title or a taxonomy row that can expand to its children. Taps on a child, on a group's label, or
 * on the expand button of a childless group report the taxonomy's ID through the listener set with
 * setOnTaxonomySelectedListener, which must be set before any such tap. Every view is inflated
 * anew, so convertView is never reused.
 */
package com.ralmeto.adoosapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.interfaces.OnTaxonomySelectedListener;
import com.ralmeto.adoosapp.models.Taxonomy;

import java.util.List;

public class ExpandableTaxonomyListAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<Taxonomy> taxonomies;
	private OnTaxonomySelectedListener taxonomySelectedListener;
	/**
	 * These values are returned by getGroupType and must stay within 0 to getGroupTypeCount() - 1,
	 * since the list uses them to pick recycled views.
	 */
	private final int GROUP_TYPE_HEADER = 0;
	private final int GROUP_TYPE_TAXONOMY = 1;

    public ExpandableTaxonomyListAdapter(Context context, List<Taxonomy> taxonomies) {
		this.context = context;
        this.taxonomies = taxonomies;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return taxonomies.get(groupPosition).getChildren().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child IDs are only unique within a group, which is allowed because hasStableIds is
		// false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = layoutInflater.inflate(R.layout.row_child_taxonomy, parent, false);

        final Taxonomy taxonomy = taxonomies.get(groupPosition).getChildren().get(childPosition);

        TextView view = (TextView) rowView.findViewById(R.id.row_textview);
		// getName() is passed as an int, so setText(int) resolves it as a string resource ID.
		view.setText(taxonomy.getName().intValue());

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taxonomySelectedListener.run(taxonomy.getID());
            }
        });
		return rowView;
	}

    public void setOnTaxonomySelectedListener(OnTaxonomySelectedListener l) {
        this.taxonomySelectedListener = l;
    }

	@Override
	public int getChildrenCount(int groupPosition) {
		// Header groups report no children, so they never expand.
		if (getGroupType(groupPosition) == GROUP_TYPE_TAXONOMY) {
            return taxonomies.get(groupPosition).getChildren().size();
        }

        return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return taxonomies.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return taxonomies.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    @Override
    public int getGroupType(int groupPosition) {
        return taxonomies.get(groupPosition).isHeader() ? GROUP_TYPE_HEADER : GROUP_TYPE_TAXONOMY;
    }

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
		if (getGroupType(groupPosition) == GROUP_TYPE_TAXONOMY) {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.row_expandable_text, parent, false);
			
	        final Taxonomy taxonomy = taxonomies.get(groupPosition);
	        TextView textView = (TextView) convertView.findViewById(R.id.row_textview);
	        textView.setText(taxonomy.getName().intValue());

			convertView.findViewById(R.id.btn_expand).setOnClickListener(new View.OnClickListener() {
		    	@Override
		    	public void onClick(View v) {
		    		// isExpanded is the state captured when this view was built.
		    		if (isExpanded) {
		    			((ExpandableListView) parent).collapseGroup(groupPosition);
		    		} else {
                        // A taxonomy without children has nothing to expand, so the button selects
                        // it instead.
                        if (taxonomy.hasChildren()) { ((ExpandableListView) parent).expandGroup(groupPosition, true); }
                        else { taxonomySelectedListener.run(taxonomy.getID()); }
                    }
                }
			});
			// Tapping the label selects the group's own taxonomy even when it has children.
			convertView.findViewById(R.id.row_textview).setOnClickListener(new View.OnClickListener() {
		    	@Override
		    	public void onClick(View v) {
                    taxonomySelectedListener.run(taxonomy.getID());
		    	}
			});

        } else if (getGroupType(groupPosition) == GROUP_TYPE_HEADER) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Header rows get no click listeners and show getHeaderTitle rather than a resource
            // name.
            convertView = layoutInflater.inflate(R.layout.row_taxonomies_header, parent, false);

            final Taxonomy taxonomy = taxonomies.get(groupPosition);
            TextView headerTitle = (TextView) convertView.findViewById(R.id.header_title);
            headerTitle.setText(taxonomy.getHeaderTitle());

        }

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// IDs are positions, so they are not stable across changes to the list.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
}
