/*
 * Runs the multi-select action mode for a likes list: it adds a single delete item, asks for
 * confirmation, then removes the checked likes from the adapter at once and sends one DELETE
 * request per like. Each removed like waits in pendingDeletions, keyed by id, until its request
 * answers; a success drops it and a failure puts it back unchecked. Ending the mode, by deleting
 * or otherwise, resets the adapter's selection state.
 */
package com.ralmeto.adoosapp.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.models.Like;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LikeSelectionActionMode implements ActionMode.Callback {

    private Context context;
    private  LikesAdapter mLikesAdapter;
    /**
     * Likes removed from the list whose delete request has not answered yet; a second like with
     * the same id would replace the first.
     */
    private final Map<String, Like> pendingDeletions = new HashMap<>();

    public LikeSelectionActionMode(Context context, LikesAdapter adapter) {
        this.context = context;
        this.mLikesAdapter = adapter;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The item is later recognised by this title, not by an id, so both places must use the
        // same string resource.
        MenuItem delete = menu.add( context.getResources().getString( R.string.M86HGA))
                .setIcon(R.drawable.icon_delete);
        delete.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // mutate gives this menu item its own drawable, so the gray filter does not change other
        // places that use the same icon.
        Drawable icon = delete.getIcon().mutate();
        icon.setColorFilter(ContextCompat.getColor(context, R.color.light_gray), PorterDuff.Mode.SRC_IN);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the action mode the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Every click is reported as handled, even one whose title does not match.
        if (item.getTitle().equals(context.getResources().getString(R.string.M86HGA)))
            createAndShowDeleteConfirmationDialog(mode);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        mLikesAdapter.resetSelectionState();
    }

    private void createAndShowDeleteConfirmationDialog(final ActionMode mode) {
        AlertDialog.Builder deleteConfirmationDialog = new AlertDialog.Builder(context);
        deleteConfirmationDialog.setTitle("Do you want to delete the selected likes?*");

        deleteConfirmationDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The checked likes are collected before finish runs onDestroyActionMode and its
                // resetSelectionState.
                deleteSelectedLikes();
                mode.finish();
            }
        });
        deleteConfirmationDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = deleteConfirmationDialog.create();
        dialog.show();
    }


    private void deleteSelectedLikes() {
        // Checked likes are gathered first and removed afterwards, since removing while iterating
        // the same list would throw ConcurrentModificationException.
        List<Like> selected = new ArrayList<>();
        for (Like like: mLikesAdapter.getLikes()) {
            if (like.isChecked()) {
                selected.add(like);
            }
        }
        mLikesAdapter.getLikes().removeAll(selected);
        mLikesAdapter.notifyDataSetChanged();
        for (Like like: selected) {
            // The like is stored before its request is sent, so an error response can always find
            // it.
            pendingDeletions.put(like.getId(), like);
            requestLikeDeletion(like.getId());
        }
    }

    private void requestLikeDeletion(final String likeId) {
        new RequestBuilder(Request.Method.DELETE, RalmetoUrls.INSTANCE.getDeleteLikeUrl(likeId), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // On success the like is simply forgotten; it is already gone from the list.
                pendingDeletions.remove(likeId);
                Log.d(LikeSelectionActionMode.class.getSimpleName(), "Se borró el like " + likeId);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are logged, and the like is put back in the list.
                VolleyLog.d(LikeSelectionActionMode.class.getSimpleName(), "Error: " + error.getMessage());
                Log.e(LikeSelectionActionMode.class.getSimpleName(), "No se pudo borrar el like " + likeId);
                Like like = pendingDeletions.remove(likeId);
                if (like != null) {
                    like.setChecked(false);
                    // A restored like goes to the end of the list, not back to its old position.
                    mLikesAdapter.getLikes().add(like);
                    mLikesAdapter.notifyDataSetChanged();
                }
            }
        }).enqueue();
    }
}
