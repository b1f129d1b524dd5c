/*
 * Shows the user's own ads in a staggered grid with every card spanning the full width, so it
 * reads as a single column. Each card has a photo, title, price, a status label with an optional
 * action button, and an overflow menu for edit, delete and price drop. It relies on
 * MainV3PostGridAdapter's postList, postListContainer, currentFragment and getPlaceholder. It also
 * casts currentFragment to MyItemsQueryFragment, so it only works inside that fragment. Deleting
 * is confirmed first, then the card is removed from the list at once, and a DELETE request is
 * queued. On error the ad is put back where it was. Boosting posts an event on the EventBus.
 */
package com.ralmeto.adoosapp.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.EditPostActivity;
import com.ralmeto.adoosapp.activities.PriceDropSingleActivity;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.events.BoostItemEvent;
import com.ralmeto.adoosapp.fragments.MyItemsQueryFragment;
import com.ralmeto.adoosapp.models.RalmetoItem;
import com.ralmeto.adoosapp.models.Item;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.InternetConnectionManager;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.ralmeto.adoosapp.viewholders.MyItemViewHolder;
import com.ralmeto.adoosapp.viewholders.PostViewHolder;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MyAdsGridAdapter extends MainV3PostGridAdapter {
    /**
     * Overwritten on every bind, so it holds only the holder that was bound last.
     */
    private MyItemViewHolder itemViewHolder;
    /**
     * Read once in the constructor from the "groupsEnabled" preference, defaulting to false.
     */
    private boolean isFbGroupsShareEnabled = false;



    public MyAdsGridAdapter(final Fragment currentFragment, List<RalmetoItem> itemsList, RecyclerView gridView) {
        super(currentFragment, itemsList, gridView);
        isFbGroupsShareEnabled = PreferencesManager.INSTANCE.read().getBoolean("groupsEnabled", false);
    }

    @Override
    public MyItemViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        Log.i("GRID (MyItems)", "onCreateViewHolder");

        View itemview = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_item_gridview, parent, false);



        itemview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up at click time rather than at bind time, so it reflects
                // removals that happened after the card was bound.
                final int itemPosition = postListContainer.getChildLayoutPosition(v);

                // NO_POSITION comes back while the view is not attached at a valid position; such
                // clicks and clicks on an empty list are ignored.
                if(itemPosition != RecyclerView.NO_POSITION && !postList.isEmpty())
                    ((MyItemsQueryFragment)currentFragment).openPost(postList.get(itemPosition));
            }
        });

        return new MyItemViewHolder(itemview);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        Log.i("GRID (MyItem)", "onBindViewHolder");

            itemViewHolder = (MyItemViewHolder) holder;

            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemViewHolder.itemView.getLayoutParams();
            // Full span makes each card take the whole row of the staggered grid.
            layoutParams.setFullSpan(true);


        final RalmetoItem item = postList.get(position);

        setImageTitlePrice(holder, item);

        // The holder is cast to MyItemViewHolder, which holds because onCreateViewHolder only
        // creates that type.
        setStatus((MyItemViewHolder)holder, item,position);

        setListeners((MyItemViewHolder)holder, position);


    }

    /**
     * Menu actions use the position captured at bind time. deleteItem's notifyItemRangeChanged
     * rebinds shifted rows after a delete, so these positions are refreshed.
     */
    protected void setListeners(MyItemViewHolder holder,final int position) {
        final RalmetoItem item = postList.get(position);
        final View menuButton = holder.getOverflowMenuButton();
        menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(currentFragment.getContext(), menuButton);
                popup.getMenuInflater().inflate(R.menu.my_ad_item_menu, popup.getMenu());
                // Exact string comparison: only a price of exactly "0" hides the price-drop entry.
                if (item.getPrice().equals("0")){ popup.getMenu().findItem(R.id.action_drop_price).setVisible(false); }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.action_edit:
                                openEditItem(item);
                                break;
                            case R.id.action_delete:
                                deleteDialog(position);
                                break;
                            case R.id.action_drop_price:
                                openDropPrice(item);
                                break;
                        }
                        // True marks every menu click as handled, even an id that is not one of
                        // the three cases.
                        return true;
                    }
                });
                popup.show();
            }
        });
    }


    private void openDropPrice(Item item) {
        Intent i= new Intent(currentFragment.getActivity(),PriceDropSingleActivity.class);
        i.putExtra("item",item);
        currentFragment.getActivity().startActivity(i);
    }


    private void openEditItem(final RalmetoItem item)
    {
        Intent i= new Intent(currentFragment.getActivity(),EditPostActivity.class);
        i.putExtra("itemForEdition",item);
        // Started from the fragment with request code 0, so the result goes to the fragment's
        // onActivityResult rather than the activity's.
        currentFragment.startActivityForResult(i, 0);
    }

    private void deleteDialog(final int position){
        AlertDialog.Builder alert =new AlertDialog.Builder(currentFragment.getActivity());
        alert.setTitle(R.string.M8T4XQ);
        alert.setMessage(R.string.M08NGR);
        // Not cancelable, so only Yes or No closes it; No does nothing else.
        alert.setCancelable(false);
        alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uses the position captured when the dialog was built, not one looked up at
                // confirm time.
                deleteItem(position);
            }
        });
        alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.show();
    }

    private void deleteItem(final int position) {

        // When offline, only a toast is shown and the list is left untouched.
        if (!InternetConnectionManager.INSTANCE.isThereConnection()) {
            Toast.makeText(currentFragment.getActivity(), InternetConnectionManager.INSTANCE.NO_CONNECTION_MESSAGE, Toast.LENGTH_LONG).show();
        } else {

            final ProgressDialog mConnectionProgressDialog;

            mConnectionProgressDialog = new ProgressDialog(currentFragment.getActivity(),R.style.Theme_MyDialog);
            mConnectionProgressDialog.setCanceledOnTouchOutside(false);
            // The progress dialog stays up until the success or error callback cancels it.
            mConnectionProgressDialog.show();

            final RalmetoItem item = postList.get(position);

            // The item and its position are kept in finals before removal so the error callback
            // can reinsert the same object at the same index.
            postList.remove(item);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, postList.size());


            new RequestBuilder(Request.Method.DELETE, RalmetoUrls.INSTANCE.getItemsUrl(item.getLongID()), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject arg0) {
                   // The analytics event is sent only after the server confirms the deletion.
                   TrackersManager.INSTANCE.trackEvent("Post Delete", null);
                    try {
                        // The callback may run after the dialog's window is gone, so failures to
                        // cancel are printed and the rest of the callback still runs.
                        mConnectionProgressDialog.cancel();
                    } catch (NullPointerException|IllegalStateException e) {
                        e.printStackTrace();
                    }
                    // The fragment may be detached when the response arrives; then getActivity()
                    // is null and both the toast and afterDeleteItem are skipped.
                    if (currentFragment.getActivity() != null)
                        Toast.makeText(currentFragment.getActivity(), R.string.MGBH4B, Toast.LENGTH_LONG).show();
                    // Runs even when the fragment is detached, unlike the two guarded calls around
                    // it.
                    RalmetoLoginManager.INSTANCE.getUserAndSave();
                    if (currentFragment.getActivity() != null)
                        ((MyItemsQueryFragment)currentFragment).afterDeleteItem();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The error path shows no message: it puts the item back at its old index,
                    // refreshes the following rows and closes the progress dialog.
                    postList.add(position, item);
                    notifyItemInserted(position);
                    notifyItemRangeChanged(position, postList.size());
                    VolleyLog.d(MyAdsGridAdapter.class.getSimpleName(), "Error: " + error.getMessage());
                    try {
                        mConnectionProgressDialog.cancel();
                    } catch (NullPointerException|IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }).enqueue();
        }


}

    /**
     * Maps the ad's status string to a label, a colour and, for online, reject and expired, an
     * action button; the position is kept for the reject button's delete dialog.
     */
    protected void setStatus(MyItemViewHolder holder,final RalmetoItem item,final int position) {
        TextView status = holder.getStatus();
        final Button actionButton = holder.getActionButton();

        // Holders are recycled, so the button is hidden, its listener dropped and the label shown
        // first; each status then decides what is visible.
        actionButton.setVisibility(View.GONE);
        actionButton.setOnClickListener(null);
        status.setVisibility(View.VISIBLE);
        // Switching on a String throws NullPointerException if getStatus() returns null.
        switch (item.getStatus()) {
            case "online":
                status.setText("Online*");
                status.setTextColor(ContextCompat.getColor(currentFragment.getContext(),R.color.green));
                actionButton.setText(R.string.MRTU52);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An online ad goes into the screen's boost cart.
                        EventBus.getDefault().post(new BoostItemEvent(item, true));
                    }
                });
                break;
            case "pending":
                status.setText(R.string.M90OJH);
                status.setTextColor(ContextCompat.getColor(currentFragment.getContext(),R.color.orange_dark));
                break;
            case "reject":
                status.setText(R.string.MSJVFX);
                status.setTextColor(ContextCompat.getColor(currentFragment.getContext(),R.color.red));
                actionButton.setText(R.string.MSDKGK);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A rejected ad's button opens the same delete confirmation as the
                        // overflow menu.
                        deleteDialog(position);
                    }
                });
                break;
            case "deleteByUser":
                status.setText(R.string.M5WT9G);
                status.setTextColor(ContextCompat.getColor(currentFragment.getContext(),R.color.light_gray));
                break;
            // Both deletion statuses share one label and colour, so the user cannot tell them
            // apart.
            case "deleteByOperQuality":
                status.setText(R.string.M5WT9G);
                status.setTextColor(ContextCompat.getColor(currentFragment.getContext(),R.color.light_gray));
                break;
            case "draft":
                status.setText(R.string.MEK2MX);
                status.setTextColor(ContextCompat.getColor(currentFragment.getContext(),R.color.light_gray));
                break;
            case "expired":
                status.setText(R.string.MRLLSE);
                status.setTextColor(ContextCompat.getColor(currentFragment.getContext(),R.color.light_gray));
                actionButton.setText("Repost*");
                actionButton.setVisibility(View.VISIBLE);

                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reposting an expired ad goes through the same edit screen as the menu's
                        // edit action.
                        openEditItem(item);

                    }
                });
                break;
            case "removed":
            // Any status not listed above, not only "removed", gets this label.
            default:
                status.setText(R.string.MZ3V8O);
                status.setTextColor(ContextCompat.getColor(currentFragment.getContext(),R.color.light_gray));
                break;

        }
    }

    /**
     * The holder must be a PostViewHolder, since every view access below casts to it.
     */
    protected void setImageTitlePrice(RecyclerView.ViewHolder holder, RalmetoItem item) {


        // Without a photo URL the image is cleared, so a recycled card never keeps the previous
        // ad's photo.
        if (!TextUtils.isEmpty(item.getPhotoUrl())) {
            Log.d("MyAdsGridAdapter", "La URL de la photo es: " + item.getPhotoUrl());

            // The superclass placeholder shows while the photo loads, and loaded images are cached
            // in memory for scrolling back.
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnLoading(getPlaceholder()).build();
            ImageLoader.getInstance().displayImage(item.getPhotoUrl(), ((PostViewHolder)holder).getPicture(), options);
        } else {
            Log.e("MyAdsGridAdapter", "No se pudo cargar la imagen del anuncio.");
            ((PostViewHolder)holder).getPicture().setImageDrawable(null);
        }

        String title = item.getTitle();

        ((PostViewHolder)holder).getTitle().setText(title);


        ((PostViewHolder)holder).getPrice().setText(item.getFormattedPrice());

    }


}
