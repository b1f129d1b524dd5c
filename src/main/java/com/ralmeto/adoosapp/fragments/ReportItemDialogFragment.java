/*
 * Dialog for flagging an item: a first list offers reasons from report_item_option_array, then a
 * second dialog asks for free-text notes. OK posts the reason and notes as JSON to the item's flag
 * URL; only a successful reply records a "Post Report" analytics event. The thanks toast and
 * dismissal happen right after queueing, without waiting for the server, and a failure is only
 * logged. The item id comes from the arguments under BUNDLE_ITEM_ID, so that argument must be set
 * before the dialog is shown.
 */
package com.ralmeto.adoosapp.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.constants.ReportConstants;
import com.ralmeto.adoosapp.sync.RalmetoJsonObjectRequest;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.HTTPRequester;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

public class ReportItemDialogFragment extends DialogFragment {
    private String itemID;
    public final static String BUNDLE_ITEM_ID = "itemID";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Throws if the fragment was shown without arguments.
        itemID = getArguments().getString(BUNDLE_ITEM_ID);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.M5EUDU)).setItems(R.array.report_item_option_array, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, final int which) {

                // Captured as finals so the nested button listener can use them after this click
                // handler has returned.
                final String thanksMessage = getString(R.string.MJ04OD);
                final Context context = getActivity();

                final EditText input = new EditText(getActivity());
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.M5EUDU))
                        .setMessage(getString(R.string.M87PDQ))
                        .setView(input)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String value = input.getText().toString();

                                HashMap<String, String> params = new HashMap<String, String>();
                                // "reason" carries the reason type chosen in the first list, while
                                // "notes" may be an empty string when nothing was typed.
                                params.put("reason", ReportConstants.getReportItemsTypes().get(which));
                                params.put("notes", value);

                                RalmetoJsonObjectRequest jsObjRequest = new RalmetoJsonObjectRequest(Request.Method.POST, RalmetoUrls.INSTANCE.getItemFlagUrl(itemID), new JSONObject(params), new Response.Listener<JSONObject>() {

                                    @Override
                                    public void onResponse(JSONObject response) {
                                        // A separate map from the request body: the item id and
                                        // reason type go to analytics only after the server
                                        // accepts.
                                        HashMap<String, String> params = new HashMap<String, String>();
                                        params.put("postId", itemID);
                                        params.put("type", ReportConstants.getReportItemsTypes().get(which));
                                        TrackersManager.INSTANCE.trackEvent("Post Report", params);

                                    }
                                }, new Response.ErrorListener() {

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Log.d("USERID", "Error: " + error.getMessage());
                                    }
                                });

                                // Queued on the shared request queue, so the request outlives this
                                // dialog.
                                HTTPRequester.INSTANCE.addToRequestQueue(jsObjRequest);

                                Toast toast = Toast.makeText(context, thanksMessage, Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                // Closes the reason list; the notes dialog closes itself when
                                // either button is pressed.
                                dismiss();
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismiss();
                    }
                }).show();
            }
        });

        return builder.create();
    }
}
