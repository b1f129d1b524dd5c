/*
 * Shows a grid of purchases in a RecyclerView, one cell per Purchase with photo, title and a
 * colored status label. A cell click turns the tapped view into its layout position through
 * postListContainer and hands that purchase to the owning MyPurchasesFragment. The class is marked
 * deprecated.
 */
package com.ralmeto.adoosapp.adapters;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.fragments.MyPurchasesFragment;
import com.ralmeto.adoosapp.models.Purchase;
import com.ralmeto.adoosapp.viewholders.PurchaseViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

@Deprecated
public class MyPurchasesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept as the list passed in; positions from the click handler and onBindViewHolder index into
     * it directly.
     */
    protected List<Purchase> purchaseList;
    /**
     * Must be a MyPurchasesFragment: the click handler casts it, and setStatus reads its resources
     * for status colors.
     */
    protected Fragment currentFragment;
    protected RecyclerView.ViewHolder postViewHolder;
    protected RecyclerView postListContainer;

    public MyPurchasesAdapter(Fragment currentFragment, List<Purchase> postList, RecyclerView postListContainer) {
        this.currentFragment = currentFragment;
        this.purchaseList = postList;
        this.postListContainer = postListContainer;
    }

    @Override
    public int getItemCount() {
        return purchaseList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        Log.i("GRID (MyItems)", "onCreateViewHolder");
        final View postCell = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchase_gridview, parent, false);
        postCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set once when the cell is created, so the position is looked up
                // at click time instead of being captured.
                int position = postListContainer.getChildLayoutPosition(v);
                ((MyPurchasesFragment) currentFragment).openPost(purchaseList.get(position));
            }
        });
        return new PurchaseViewHolder(postCell);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        Log.i("GRID (MyItem)", "onBindViewHolder");
        Purchase post = purchaseList.get(i);
        // A purchase with no photo URL leaves the picture view as it is and only logs an error.
        if (post.getPhotoURL() != null) {
            // resetViewBeforeLoading clears the view while a new image loads, and a dark
            // placeholder shows meanwhile.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .resetViewBeforeLoading(true)
                    .showImageOnLoading(R.drawable.placeholder_dark)
                    .build();
            ImageLoader.getInstance().displayImage(post.getPhotoURL(), ((PurchaseViewHolder) viewHolder).getPicture(), options);
        } else {
            Log.e(getClass().getName(), "No se pudo cargar la imagen del anuncio.");
        }

        String itemTitle = post.getTitle();

        ((PurchaseViewHolder)viewHolder).getTitle().setText(itemTitle);

        // Status is set last, after title and photo.
        setStatus(((PurchaseViewHolder)viewHolder), post);
    }

    protected void setStatus(PurchaseViewHolder holder, Purchase post) {
        TextView status = holder.getStatus();
        // Three status strings are recognized, "completed", "awaitingShipping" and
        // "awaitingRating"; any other value leaves the text and color unchanged.
        if (post.getStatus().equals("completed")) {
            status.setText(R.string.M7DLF7);
            status.setTextColor(currentFragment.getResources().getColor(R.color.green_secondary));
        } else if (post.getStatus().equals("awaitingShipping")) {
            status.setText(R.string.MH9TR2);
            status.setTextColor(currentFragment.getResources().getColor(R.color.orange_dark));
        } else if (post.getStatus().equals("awaitingRating")) {
            // The awaiting-rating label is a fixed string, not a string resource.
            status.setText("*Awaiting rating from buyer*"); //This is not translated for now
            status.setTextColor(currentFragment.getResources().getColor(R.color.orange_dark));
        }
    }

}
