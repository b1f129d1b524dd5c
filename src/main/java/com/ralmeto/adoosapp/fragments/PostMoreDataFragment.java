/*
 * Shows the full details of one item: its text fields, a static map, the seller and a chat button,
 * plus share and report options. Its back button posts MoreDataHideEvent, which
 * PostFullscreenFragment uses to return its slider to the photo page. Chat opens the message
 * dialog in plain-message mode and tracks the same events as the full-screen view. Reporting
 * requires a logged-in user. The share buttons require the host activity to implement Shareable.
 */
package com.ralmeto.adoosapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.RalmetoLoginActivity;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.interfaces.OnLoginCompletedCallback;
import com.ralmeto.adoosapp.interfaces.Shareable;
import com.ralmeto.adoosapp.models.Item;
import com.ralmeto.adoosapp.models.Taxonomy;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.ShareHelper;
import com.ralmeto.adoosapp.utils.StaticGoogleMapImageUtils;
import com.ralmeto.adoosapp.utils.TaxonomiesManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PostMoreDataFragment extends Fragment {

    /****************************************
                    Objects
     ***************************************/
private Item mItem;

    /****************************************
                  Views & GUI
     ***************************************/
    private View mView;

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
    *                                                                        *
    *                          LIFECYCLE EVENTS                              *
    *                                                                        *
    * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_post_more_data, container, false);
        // The item comes from the "post" argument. Unlike the full-screen view, nothing here
        // checks it for null, so loadItem needs a real item.
        mItem = (Item) getArguments().getSerializable("post");

        // Listeners are attached before the item data is loaded. A failure in loadItem would leave
        // the buttons wired but the fields empty.
        setListeners();

        loadItem();

        return mView;
}

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
    *                                                                      *
    *                            METHODS                                   *
    *                                                                      *
    * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    private void loadItem() {

        ((TextView) mView.findViewById(R.id.post_moredata_title)).setText(mItem.getTitle());
        ((TextView) mView.findViewById(R.id.post_moredata_price)).setText(mItem.getFormattedOfferPrice());
        ((TextView) mView.findViewById(R.id.post_moredata_distance)).setText(mItem.getFormattedDistanceToMe());
        ((TextView) mView.findViewById(R.id.post_moredata_location_name)).setText(mItem.getLocationName());
        ((TextView) mView.findViewById(R.id.post_moredata_description)).setText(mItem.getDescription());
        ((TextView) mView.findViewById(R.id.post_moredata_date)).setText(mItem.getFormattedDate());
        ((TextView) mView.findViewById(R.id.ad_identifier)).setText("#ID: " + mItem.getShortID());

        StaticGoogleMapImageUtils mapInstance = new StaticGoogleMapImageUtils(getActivity());
        // Requests a 600×600 static map image for the item's location and loads it into the map
        // view.
        mapInstance.setStaticMap(mItem, (ImageView) mView.findViewById(R.id.item_map_image), 600, 600);

        // Without a user, the chat row keeps its layout defaults. Without a photo URL, only the
        // name text is set.
        if (mItem.getUser() != null) {
            String picUrl = mItem.getUser().getPhotoUrl();
            if (picUrl != null) {
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(picUrl, (ImageView) mView.findViewById(R.id.post_moredata_chat_with_photo));
            }
            TextView chatText = (TextView) mView.findViewById(R.id.post_moredata_chat_with);
            // The resource string holds the placeholder ":1". For example, "Chat with :1" and the
            // name Ana give "Chat with Ana".
            chatText.setText(getString(R.string.M3JP24).replace(":1", mItem.getUser().getName()));
        }


    }

    private void sendMessage() {
        // The funnel event is tracked only for logged-out users. The dialog opens either way.
        if (!(RalmetoLoginManager.INSTANCE.isUserLogged())){
            TrackersManager.INSTANCE.trackEvent("messageFunnel1Button", null);
        }
        showSendMessageDialog(false);
    }

    private void showSendMessageDialog(boolean makeOffer)
    {
        // Unlike the full-screen version, an IllegalStateException from show is not caught here,
        // and nothing retries the dialog later.
        FragmentManager fm =getActivity().getSupportFragmentManager();
        MakeOfferDialog dlg = new MakeOfferDialog();
        dlg.setItem(mItem);
        if (!makeOffer) dlg.hideOffer();
        dlg.show(fm, "sendmessagedialog");

        Map<String, String> params = new HashMap<>();
        params.put("itemID", String.valueOf(mItem.getShortID()));
        params.put("itemName", mItem.getTitle());
        TrackersManager.INSTANCE.trackEvent("messageStart", params);

        Map<String, String> paramsFB = new HashMap<>();
        // Adds one "category<level>" key per taxonomy level, walking from the item's category up
        // through each parent until there is none.
        if (mItem.getTaxonomy() != null) {
            Taxonomy actualTaxonomy = TaxonomiesManager.INSTANCE.findTaxonomy(Integer.valueOf(mItem.getTaxonomy()));
            do {
                paramsFB.put("category" + actualTaxonomy.getLevel(), String.valueOf(actualTaxonomy.getID()));
                actualTaxonomy = actualTaxonomy.getFather();
            } while (actualTaxonomy != null);
        }
        TrackersManager.INSTANCE.trackEvent("messageStartFB", paramsFB);
    }

    public void reportItem(){

        // After login, the callback only closes the login activity. The report dialog is not
        // opened automatically, so the user must tap report again.
        OnLoginCompletedCallback completedCallback = new OnLoginCompletedCallback() {
            @Override
            public void call(Context activity) {
                ((Activity) activity).finish();
            }
        };

        if (!RalmetoLoginManager.INSTANCE.isUserLogged()) {
            RalmetoLoginManager.INSTANCE.setOnLoginCompletedCallback(completedCallback);
            startActivity(new Intent(getActivity(), RalmetoLoginActivity.class));

        } else {
            final ReportItemDialogFragment dFragment = new ReportItemDialogFragment();
            Bundle bundle = new Bundle();
            // A missing item ends the report quietly, after printing the stack trace, without
            // showing any dialog.
            try {
                bundle.putString("itemID", mItem.getLongID());
            }
            catch (NullPointerException e){
                e.printStackTrace();
                return;
            }
            dFragment.setArguments(bundle);
                // Shown through the child fragment manager. runOnUiThread runs the block at once
                // when already on the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dFragment.show(getChildFragmentManager(), "Dialog Fragment");
                    }
                });
            }
        }


    private void setListeners(){
        // The empty listener makes the share panel clickable, so taps on its background are
        // consumed there and do not reach views behind it.
        mView.findViewById(R.id.share_buttons_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Do nothing
            }
        });
        mView.findViewById(R.id.option_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportItem();
            }
        });

        mView.findViewById(R.id.post_moredata_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handled by PostFullscreenFragment, which restores its panels and moves the
                // slider back to page 1.
                EventBus.getDefault().post(new PostFullscreenFragment.MoreDataHideEvent());
            }
        });

        mView.findViewById(R.id.btn_chat_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        mView.findViewById(R.id.share_mail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each share action casts the host activity to Shareable. An activity that does
                // not implement it fails with a ClassCastException.
                ShareHelper.shareItemOnEmail((Shareable) getActivity(), mItem);
            }
        });
        mView.findViewById(R.id.share_facebook_messenger).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.shareItemOnMessenger((Shareable) getActivity(), mItem);
            }
        });
        mView.findViewById(R.id.share_whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.shareItemOnWhatsapp((Shareable) getActivity(), mItem);
            }
        });
        mView.findViewById(R.id.share_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.shareItem((Shareable) getActivity(), mItem);
            }
        });
    }
}
