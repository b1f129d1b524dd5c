// Stand-in for MultiLevelListView (pl.openrnd.multilevellistview.MultiLevelListView), working: a
// ListView over a MultiLevelListAdapter where a click on a row expands or collapses it.
package pl.openrnd.multilevellistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class MultiLevelListView extends ListView {

    public MultiLevelListView(Context context) {
        super(context);
    }

    public MultiLevelListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (getAdapter() instanceof MultiLevelListAdapter) {
            ((MultiLevelListAdapter) getAdapter()).toggle(position);
        }
        return super.performItemClick(view, position, id);
    }
}
