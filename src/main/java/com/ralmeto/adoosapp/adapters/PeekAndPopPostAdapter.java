/*
 * Adds peek-and-pop previews to a RecyclerView's rows: a long press on a registered row opens a
 * blurred-background preview built from the item at that position, and releasing it clears the
 * preview pictures. Flinging the preview in direction 0 asks the hosting fragment, which must
 * implement ItemsFragment, to open the matching item from the list passed to the constructor.
 * Preview text and pictures come from postList, so that list and the constructor's list are both
 * indexed by the same row position. Rows are registered with peekAndPop in onBindViewHolder.
 */
package com.ralmeto.adoosapp.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.interfaces.ItemsFragment;
import com.ralmeto.adoosapp.models.AlgoliaItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.peekandpop.shalskar.peekandpop.PeekAndPop;

import java.util.List;

/**
 * Adapter for RecyclerViews to perform Peek and Pop with independent {@link AlgoliaItem} list.
 */
public class PeekAndPopPostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected PeekAndPop peekAndPop;
    protected List<AlgoliaItem> postList;

    /**
     * Configures how peekAndPop works and its relation to an external list of items.
     * @param currentFragment Current fragment rendering the RalmetoItem listing.
     * @param listItems Items opened when a peeked view is flung.
     * @param recyclerView This is needed so that peekAndPop can disallow parent touch events.
     */
    public PeekAndPopPostAdapter(final Fragment currentFragment, final List<AlgoliaItem> listItems,
                                 RecyclerView recyclerView, @Nullable List<View> excluded) {

        // Built from the fragment's activity, so the fragment must already be attached when the
        // adapter is created.
        peekAndPop = new PeekAndPop.Builder(currentFragment.getActivity())
                .blurBackground(true)
                .peekLayout(R.layout.peek_view)
                .parentViewGroupToDisallowTouchEvents(recyclerView)
                .build();

        peekAndPop.setOnGeneralActionListener(new PeekAndPop.OnGeneralActionListener() {
            @Override
            public void onPeek(View v, int position) {
                // Content is filled in before the 50 ms vibration that marks the start of the
                // peek.
                loadPeekAndPop(position);
                Vibrator vibrator = (Vibrator) currentFragment.getContext()
                        .getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(50);
            }

            @Override
            public void onPop(View v, int position) {
                // Only the pictures are cleared; the title, subtitle and price stay until the next
                // peek overwrites them.
                clearImages();
            }
        });

        peekAndPop.setOnFlingToActionListener(new PeekAndPop.OnFlingToActionListener() {
            @Override
            public void onFlingToAction(View finalView, int position, int direction) {
                // Other fling directions do nothing; the preview's pre image view is passed along
                // with the item to open.
                if(direction == 0) {
                    ItemsFragment itemsFragment = (ItemsFragment) currentFragment;
                    itemsFragment.openPost(listItems.get(position),
                            peekAndPop.getPeekView().findViewById(R.id.peek_image_pre));
                }
            }
        });

        peekAndPop.setAnimateFling(false);
        peekAndPop.setFlingTypes(true, false);
    }

    private void clearImages() {
        ImageView imageView = (ImageView) peekAndPop.getPeekView().findViewById(R.id.peek_image_pre);
        imageView.setImageDrawable(null);
        imageView = (ImageView) peekAndPop.getPeekView().findViewById(R.id.peek_image);
        imageView.setImageDrawable(null);
    }

    /**
     * Fills the shared peek view for one position: title, a "location - date" subtitle and price
     * as text, then the two pictures.
     */
    private void loadPeekAndPop(int position) {

        AlgoliaItem post = postList.get(position);

        ((TextView) peekAndPop.getPeekView().findViewById(R.id.peek_title))
                .setText(postList.get(position).getTitle());
        ((TextView) peekAndPop.getPeekView().findViewById(R.id.peek_subtitle))
                .setText(postList.get(position).getLocationName() + " - " + postList.get(position).getFormattedDate());
        ((TextView) peekAndPop.getPeekView().findViewById(R.id.peek_price))
                .setText(postList.get(position).getFormattedPrice());

        // Both pictures are cached in memory and on disk, decoded as RGB_565 at two bytes per
        // pixel and downsampled by powers of two.
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();

        ((ImageView) peekAndPop.getPeekView().findViewById(R.id.peek_image))
                .setImageResource(android.R.color.transparent);
        // The lesser picture loads into peek_image_pre and the full photo into peek_image, which
        // was set to transparent just above so it holds no earlier picture while the full photo
        // loads.
        ImageLoader.getInstance().displayImage(post.getLesserPictureUrl(),
                (ImageView) peekAndPop.getPeekView().findViewById(R.id.peek_image_pre), options);
        ImageLoader.getInstance().displayImage(post.getPhotoUrl(),
                (ImageView) peekAndPop.getPeekView().findViewById(R.id.peek_image), options);

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Registers the bound row with peekAndPop under its position, which is what makes a long
        // press on it start a peek.
        peekAndPop.addLongClickView(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
