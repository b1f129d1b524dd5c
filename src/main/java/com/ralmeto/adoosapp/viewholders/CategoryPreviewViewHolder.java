/*
 * Holds the views of a category preview row: a title, a scrolling strip of eight thumbnails, an
 * empty-state view and a forward arrow. It can also collapse the whole row and bring it back. It
 * does this by changing the height in one shared layout params object applied to the root layout:
 * hideLayout sets zero and unhideLayout sets wrap content.
 */
package com.ralmeto.adoosapp.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;

import java.util.Arrays;
import java.util.List;

public class CategoryPreviewViewHolder extends RecyclerView.ViewHolder {

    private TextView title;
    private View imagesStripScroll;
    private List<ImageView> thumbs;
    private View emptyView;
    private View arrowView;
    private final RelativeLayout layout;
    /**
     * Created once with width MATCH_PARENT and reused by both hide and unhide, so each call
     * replaces whatever params the root had with this object, and only its height differs between
     * calls.
     */
    final RelativeLayout.LayoutParams params;

    public CategoryPreviewViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.title);
        imagesStripScroll = itemView.findViewById(R.id.images_strip_scroll);
        // The thumbnails in order, first to eighth; Arrays.asList gives a fixed-size list, so add
        // or remove throws and indexes 0 to 7 are the valid range.
        thumbs = Arrays.asList(
                (ImageView) itemView.findViewById(R.id.thumbnail1),
                (ImageView) itemView.findViewById(R.id.thumbnail2),
                (ImageView) itemView.findViewById(R.id.thumbnail3),
                (ImageView) itemView.findViewById(R.id.thumbnail4),
                (ImageView) itemView.findViewById(R.id.thumbnail5),
                (ImageView) itemView.findViewById(R.id.thumbnail6),
                (ImageView) itemView.findViewById(R.id.thumbnail7),
                (ImageView) itemView.findViewById(R.id.thumbnail8)
        );
        emptyView = itemView.findViewById(R.id.empty_category_text_view);
        arrowView = itemView.findViewById(R.id.forward_arrrow);

        layout = (RelativeLayout) itemView.findViewById(R.id.category_root_view);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public TextView getTitle() {
        return title;
    }

    public View getImagesStripScroll() {
        return imagesStripScroll;
    }

    public List<ImageView> getThumbs() {
        return thumbs;
    }

    public View getEmptyView() {
        return emptyView;
    }

    public View getArrow() {
        return arrowView;
    }

    public void hideLayout() {
        params.height = 0;
        layout.setLayoutParams(params);
    }

    public void unhideLayout() {
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layout.setLayoutParams(params);
    }

}
