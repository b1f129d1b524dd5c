// Stand-in for MultiLevelListView's adapter (pl.openrnd.multilevellistview.MultiLevelListAdapter),
// working: shows a tree as a flat list of rows; the data items are the top level, and expanding a
// row inserts its sub-objects below it one level deeper, collapsing removes them again.
package pl.openrnd.multilevellistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiLevelListAdapter extends BaseAdapter {

    private final List<ItemInfo> rows = new ArrayList<>();

    protected abstract boolean isExpandable(Object object);

    protected abstract List<?> getSubObjects(Object object);

    protected abstract View getViewForObject(Object object, View convertView, ItemInfo itemInfo);

    public void setDataItems(List<?> dataItems) {
        rows.clear();
        rows.addAll(toRows(dataItems, 0));
        notifyDataSetChanged();
    }

    private List<ItemInfo> toRows(List<?> objects, int level) {
        List<ItemInfo> list = new ArrayList<>();
        for (Object object : objects) {
            list.add(new ItemInfo(object, level, isExpandable(object)));
        }
        return list;
    }

    /** Expands or collapses the row at the position; rows that can't expand stay as they are. */
    void toggle(int position) {
        ItemInfo row = rows.get(position);
        if (!row.expandable) {
            return;
        }
        if (row.expanded) {
            while (position + 1 < rows.size() && rows.get(position + 1).level > row.level) {
                rows.remove(position + 1);
            }
        } else {
            rows.addAll(position + 1, toRows(getSubObjects(row.object), row.level + 1));
        }
        row.expanded = !row.expanded;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position).object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemInfo row = rows.get(position);
        return getViewForObject(row.object, convertView, row);
    }
}
