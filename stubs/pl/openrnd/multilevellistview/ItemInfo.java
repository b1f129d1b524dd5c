// Stand-in for MultiLevelListView's row description (pl.openrnd.multilevellistview.ItemInfo): a
// row's object, its level (0 for the top level) and whether it can be, and is, expanded.
package pl.openrnd.multilevellistview;

public class ItemInfo {

    final Object object;
    final int level;
    final boolean expandable;
    boolean expanded;

    ItemInfo(Object object, int level, boolean expandable) {
        this.object = object;
        this.level = level;
        this.expandable = expandable;
    }

    public int getLevel() {
        return level;
    }

    public boolean isExpandable() {
        return expandable;
    }

    public boolean isExpanded() {
        return expanded;
    }
}
