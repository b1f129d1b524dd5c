/*
 * Shows one classified item full screen in a three-page photo slider that starts on page 1 and
 * reports interest signals to LikesManager. Page 0 sends a more-data like and slides the panels
 * away. Page 2 sends a photos like. A like button sends a like. A tap on the photos starts a
 * 20-second timer that sends a time like. Other components reach the fragment over EventBus:
 * MoreDataHideEvent brings the slider back to page 1, and a sticky OpenContactEvent for the same
 * item opens the message dialog. Actions that need a resumed activity or a logged-in user are
 * recorded in flags and finished in onResume.
 */
package com.ralmeto.adoosapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.RalmetoLoginActivity;
import com.ralmeto.adoosapp.activities.DisplayAdSwipeActivity;
import com.ralmeto.adoosapp.activities.PublicProfileActivity;
import com.ralmeto.adoosapp.adapters.ViewPagerSwipeGalleryAdapter;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.interfaces.OnLoginCompletedCallback;
import com.ralmeto.adoosapp.models.Item;
import com.ralmeto.adoosapp.models.Taxonomy;
import com.ralmeto.adoosapp.sync.RalmetoJsonObjectRequest;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.HTTPRequester;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.CirclePageIndicator;
import com.ralmeto.adoosapp.utils.GeolocationManager;
import com.ralmeto.adoosapp.utils.InternetConnectionManager;
import com.ralmeto.adoosapp.utils.LikesManager;
import com.ralmeto.adoosapp.utils.TaxonomiesManager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Reads the item from the "post" argument in onCreateView. The event-bus registration made there
 * lasts until onDestroy. Page-change events count only while mIsVisibleToUser is set by
 * setUserVisibleHint.
 */
@Deprecated
public class PostFullscreenFragment extends Fragment {

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
    *                                                                        *
    *                             PROPERTIES                                 *
    *                                                                        *
    * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    /****************************************
                    Objects
     ***************************************/
    private Item mItem;

    /****************************************
                  Views & GUI
     ***************************************/
    private ViewPager mPhotoSlider;
    /**
     * Root of the inflated layout. Every view lookup goes through it, so it must be set before
     * loadItemData, setPublicProfileListener and setButtons run.
     */
    private ViewGroup mRootView;

    /****************************************
                Control variables
     ***************************************/
    private boolean pendingLikeAndSwipe;
    /**
     * Set when showing the message dialog threw IllegalStateException. onResume retries the
     * dialog, and a successful show clears the flag.
     */
    private boolean showPendingMessageDialog;
    private boolean mImageReady = false;
    private boolean shouldSendImageReady = false;
    /**
     * Null while no time-like timer is pending. The slider's click starts a timer only when this
     * is null. onStop and hiding the fragment cancel it and null it again.
     */
    private Timer mLikeTimer;
    /**
     * Gates the page-change handler so only the fragment on screen sends like events or pauses
     * swiping.
     */
    private boolean mIsVisibleToUser = false;

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
    *                                                                        *
    *                          LIFECYCLE EVENTS                              *
    *                                                                        *
    * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_post_fullscreen, container, false);
        // mItem must be assigned before registering on the bus. A pending sticky OpenContactEvent
        // is delivered during register and reads mItem.
        mItem = (Item) getArguments().getSerializable("post");

        // onCreateView can run again on the same instance while the registration made earlier is
        // still active. EventBus throws if an object registers twice, hence the guard.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

        // Runs first because it creates mPhotoSlider, which later code and events use. With a null
        // item no slider is created.
        loadItemData();
        setPublicProfileListener();
        setButtons();

        return mRootView;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onMoreDataHideEvent(MoreDataHideEvent event) {
        // Undoes hideViews and returns to the centre photo page, leaving the more-data page.
        resetPositionViews();
        mPhotoSlider.setCurrentItem(1);
    }

    @Subscribe(sticky = true)
    public void onOpenContactEvent(DisplayAdSwipeActivity.OpenContactEvent event) {
        // Only the fragment showing the item named in the event reacts. Removing the sticky event
        // consumes it, so it does not open the dialog again on a later registration.
        if (mItem != null && mItem.getShortID() == event.getItem().getShortID()) {
            showSendMessageDialog(false);
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("Fullscreenfragment", "onResume");
        // Retries a dialog that could not be shown earlier because the activity state was already
        // saved.
        if (showPendingMessageDialog) showSendMessageDialog(false);
        // The flag is cleared before sending so a later resume does not send the like message a
        // second time.
        if (pendingLikeAndSwipe) {
            pendingLikeAndSwipe = false;
            sendLikeMessageAndSwipeToNext();
        }

    }

    @Override
    public void onStop() {
        // The timer's thread would otherwise outlive the visible fragment and still post the time
        // like.
        if (mLikeTimer != null) mLikeTimer.cancel();
        mLikeTimer = null;
        super.onStop();
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
    *                                                                      *
    *                            METHODS                                   *
    *                                                                      *
    * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    protected void loadItemData() {

        // With no item the view stays in its layout defaults and no listeners are attached to the
        // data panel.
        if (mItem != null) {

            showPostImages();

            if (mItem.getUser() != null) {
                String url = mItem.getUser().getPhotoUrl();
                if (url != null) {
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.displayImage(url, (ImageView) mRootView.findViewById(R.id.post_fragment_user_picture));
                }
            }

            ((TextView) mRootView.findViewById(R.id.post_fragment_title)).setText(mItem.getTitle());

            // With an offer, the main price shows the offer price and a second, red view shows the
            // original price struck through.
            if (mItem.hasOffer()) {
                ((TextView) mRootView.findViewById(R.id.post_fragment_price)).setText(mItem.getFormattedOfferPrice());
                TextView strikePrice = ((TextView) mRootView.findViewById(R.id.post_fragment_price_strike));
                strikePrice.setVisibility(View.VISIBLE);
                // BufferType.SPANNABLE makes getText() return a Spannable, which the cast two
                // lines down needs. The span covers the whole string, e.g. 0..4 for "20 €".
                strikePrice.setText(mItem.getFormattedPrice(), TextView.BufferType.SPANNABLE);
                strikePrice.setTextColor(ContextCompat.getColor(getActivity(), R.color.google_red));
                Spannable spannable = (Spannable) strikePrice.getText();
                spannable.setSpan(new StrikethroughSpan(), 0, mItem.getFormattedPrice().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else
                ((TextView) mRootView.findViewById(R.id.post_fragment_price)).setText(mItem.getFormattedPrice());

            loadDistance();

            mRootView.findViewById(R.id.post_fragment_data_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Page 0 sends the more-data like event and hides the panels, but only while the fragment
                    // is visible.
                    mPhotoSlider.setCurrentItem(0);
                }
            });
        }
    }

    private void loadDistance() {
        // Assumes a non-null string. When it is empty, the distance view keeps the visibility it
        // has in the layout.
        String mDistance = mItem.getFormattedDistanceToMe();
        if (!mDistance.isEmpty()){
            ((TextView) mRootView.findViewById(R.id.post_fragment_distance)).setText(mDistance);
            mRootView.findViewById(R.id.post_fragment_distance).setVisibility(View.VISIBLE);

        }
    }

    @Deprecated
    private void pauseSwipe() {
        // Posts a PausePostsEvent on the bus. This fragment subscribes to neither it nor
        // NextItemEvent.
        EventBus.getDefault().post(new DisplayAdSwipeActivity.PausePostsEvent());
    }

    /****************************************
     * Set the public profile listener
     ***************************************/
    protected void setPublicProfileListener() {
        View v = mRootView.findViewById(R.id.post_fragment_user_layout);
        // A click listener is attached only when the item has a user with a non-empty ID.
        // Otherwise taps on the user area do nothing.
        if (v != null && mItem != null && mItem.getUser() != null && mItem.getUser().getUserID() != null && !mItem.getUser().getUserID().isEmpty()) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Even with a user ID, the profile opens only when the user also has a
                    // non-empty photo URL.
                    if (mItem.getUser().getPhotoUrl() != null) {
                        if (!TextUtils.isEmpty(mItem.getUser().getPhotoUrl())) {
                            String idUsuario = mItem.getUser().getUserID();
                            Intent intent = new Intent(getActivity(), PublicProfileActivity.class);
                            intent.putExtra("user_id", idUsuario);
                            startActivity(intent);
                        }
                    }
                }
            });
        }
    }

    private void setButtons() {
        mRootView.findViewById(R.id.btn_chat2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        mRootView.findViewById(R.id.btn_makeoffer2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeOffer();
            }
        });

        LikeButton buttonLike = (LikeButton) mRootView.findViewById(R.id.btn_like);
        buttonLike.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // Disabling the button means the like is sent at most once for this button's
                // lifetime. Unliking is ignored.
                likeButton.setEnabled(false);
                pauseSwipe();
                LikesManager.getInstance().sendLikeEvent(LikesManager.LIKE_TYPE_LIKE, mItem);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
            }
        });

    }

    private void sendMessage() {
        // The funnel event is tracked only for logged-out users. The dialog opens either way.
        if (!(RalmetoLoginManager.INSTANCE.isUserLogged())){
            TrackersManager.INSTANCE.trackEvent("messageFunnel1Button", null);
        }
        showSendMessageDialog(false);
    }

    private void makeOffer() {
        if (!(RalmetoLoginManager.INSTANCE.isUserLogged())){
            TrackersManager.INSTANCE.trackEvent("messageFunnel1Button", null);
        }

        showSendMessageDialog(true);
    }

    /**
     * makeOffer chooses between the offer form and a plain-message form, which hideOffer selects.
     */
    private void showSendMessageDialog(boolean makeOffer)
    {
        try {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            MakeOfferDialog dlg = new MakeOfferDialog();
            dlg.setItem(mItem);
            if (!makeOffer) dlg.hideOffer();
            // show throws IllegalStateException once the activity has saved its state. The flag is
            // then set for onResume, and the tracking below is skipped.
            dlg.show(fm, "sendmessagedialog");
            showPendingMessageDialog = false;

            Map<String, String> params = new HashMap<>();
            params.put("itemID", String.valueOf(mItem.getShortID()));
            params.put("itemName", mItem.getTitle());
            TrackersManager.INSTANCE.trackEvent("messageStart", params);

            Map<String, String> paramsFB = new HashMap<>();
            // Walks from the item's category up through its parents, adding one key per level. For
            // example, a level-2 category 57 whose parent is level-1 category 3 gives {category2:
            // 57, category1: 3}.
            if (mItem.getTaxonomy() != null) {
                Taxonomy actualTaxonomy = TaxonomiesManager.INSTANCE.findTaxonomy(Integer.valueOf(mItem.getTaxonomy()));
                do {
                    paramsFB.put("category" + actualTaxonomy.getLevel(), String.valueOf(actualTaxonomy.getID()));
                    actualTaxonomy = actualTaxonomy.getFather();
                } while (actualTaxonomy != null);
            }
            TrackersManager.INSTANCE.trackEvent("messageStartFB", paramsFB);
        } catch (IllegalStateException e) {
            showPendingMessageDialog = true;
        }
    }

    /**
     * With no connection, only a toast is shown. A logged-out user is sent to login first. Its
     * callback sets pendingLikeAndSwipe and closes the login activity, so this fragment's onResume
     * then sends the message. A logged-in user's message is sent at once.
     */
    public void onLikeClicked() {

        if (!InternetConnectionManager.INSTANCE.isThereConnection()){

            Toast.makeText(getActivity(), InternetConnectionManager.INSTANCE.NO_CONNECTION_MESSAGE, Toast.LENGTH_LONG).show();
        }

        else {
            OnLoginCompletedCallback completedCallback = new OnLoginCompletedCallback() {
                @Override
                public void call(Context activity) {
                    pendingLikeAndSwipe = true;
                    if (activity != null) {
                        ((Activity) activity).finish();
                    }
                }
            };
            if (!RalmetoLoginManager.INSTANCE.isUserLogged()) {
                RalmetoLoginManager.INSTANCE.setOnLoginCompletedCallback(completedCallback);
                Intent i = new Intent(getActivity(), RalmetoLoginActivity.class);
                i.putExtra("referrer", "message");
                startActivity(i);
            } else {
                pendingLikeAndSwipe = false;
                sendLikeMessageAndSwipeToNext();
            }
        }

    }

    private void sendLikeMessageAndSwipeToNext() {
        // Builds a conversation message for the item, with the item's short ID, a fixed body from
        // resources, messageType "1", and the location when it is known.
        String initialMessage = getString(R.string.MK719D);

        Map<String, String> params = new HashMap<>();
        params.put("postID", String.valueOf(mItem.getShortID()));
        params.put("body", initialMessage);
        if (GeolocationManager.INSTANCE.getActualLocation() != null) {
            params.put("latitude", String.valueOf(GeolocationManager.INSTANCE.getActualLocation().getLatitude()));
            params.put("longitude", String.valueOf(GeolocationManager.INSTANCE.getActualLocation().getLongitude()));
        }
        params.put("messageType", "1");

        // If the attribution ID cannot be read, the error is only printed and the request is sent
        // without advertiserID.
        try {
            String adID = RalmetoLoginManager.INSTANCE.getAttributionId(getActivity().getContentResolver());
            Log.d("AdvID", adID);
            params.put("advertiserID", adID);
        }
        catch (Exception errAdvId) {
            errAdvId.printStackTrace();
        }

        // Posts the message as JSON. A successful response is ignored. An error shows a toast
        // through the application context, so it does not depend on this fragment's activity.
        RalmetoJsonObjectRequest request = new RalmetoJsonObjectRequest(Request.Method.POST, RalmetoUrls.INSTANCE.getConversationsUrl(),
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                },
                new Response.ErrorListener() {
                    // error
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            Toast.makeText(RalmetoApplication.getContext(), R.string.MKII4C, Toast.LENGTH_LONG).show();
                        } catch (NullPointerException e) {
                            Log.e(MakeOfferDialog.class.getName(), "Activity nula, no se muestra el toast");
                            e.printStackTrace();
                        }
                    }
                }
        );

        HTTPRequester.INSTANCE.addToRequestQueue(request);

        // The swipe to the next item is posted right after queuing the request, without waiting
        // for the server's answer.
        moveToNextItem();
    }

    private void moveToNextItem() {
        EventBus.getDefault().post(new DisplayAdSwipeActivity.NextItemEvent());
    }

    /**
     * Always returns true. It also records in shouldSendImageReady that a caller asked, and logs
     * mImageReady.
     */
    public boolean isImageReady() {
        shouldSendImageReady = true;
        Log.d("ImageReady", "imageReady " + mImageReady);
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
        // The null check is needed because the hint can arrive before onCreateView has created the
        // slider. A hidden page goes back to the centre photo with its panels restored.
        if (!mIsVisibleToUser && mPhotoSlider != null) {
            mPhotoSlider.setCurrentItem(1);
            resetPositionViews();
        }
        // Leaving the page stops a pending time like, so it counts only viewing that stays
        // continuous.
        if (!isVisibleToUser && mLikeTimer != null) {
            Log.d("20SecLike", "Cancelled");
            mLikeTimer.cancel();
            mLikeTimer = null;
        }
    }

    private void showPostImages() {
        mPhotoSlider = (ViewPager) mRootView.findViewById(R.id.post_fragment_images);

        ViewPagerSwipeGalleryAdapter adapter = new ViewPagerSwipeGalleryAdapter(getChildFragmentManager(), mItem, getActivity());
        // A ratio above 1 switches the adapter to fit-centre scaling.
        if (mItem.getImageRatio() > 1)
            adapter.setFitCenter(true);

        try {
            mPhotoSlider.setAdapter(adapter);
            // A limit of 1 keeps both neighbours of page 1 (pages 0 and 2) alive. Page 1 is also
            // the indicator's start position.
            mPhotoSlider.setOffscreenPageLimit(1);
            mPhotoSlider.setCurrentItem(1);
            CirclePageIndicator mIndicator = ((CirclePageIndicator) mRootView.findViewById(R.id.post_fragment_images_indicator));
            mIndicator.setViewPager(mPhotoSlider, 1);
        } catch (IllegalStateException ie) {
            ie.printStackTrace();
        }
        mPhotoSlider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first tap starts the timer. The timer field is not cleared after it
                // fires, so later taps do not send a second time like until hiding or onStop
                // resets it.
                if (mLikeTimer == null) start20SecondsLikeTimer();
            }
        });

        // A touch that ends close to where it started counts as a click on the slider
        mPhotoSlider.setOnTouchListener(new View.OnTouchListener() {
            // Horizontal positions in pixels of the last touch down and up, plus the tolerance for
            // a tap.
            float oldX = 0, newX = 0;
            float sens = 10;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            oldX = event.getX();
                            break;
                        case MotionEvent.ACTION_UP:
                            newX = event.getX();
                            // For example, down at x=100 and up at x=105 differ by 5 and count as
                            // a tap. Up at x=150 differs by 50, is treated as a swipe, and resets
                            // both positions.
                            if (Math.abs(oldX - newX) < sens) {
                                v.performClick();
                                break;
                            }
                            oldX = newX = 0;
                            break;
                        default:
                            break;
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // Returning false leaves the event unconsumed, so the ViewPager still handles
                // swipes.
                return false;
            }
        });

        mPhotoSlider.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Every page change on the visible fragment pauses swiping. Page 0 hides the
                // panels, and pages 1 and 2 restore them.
                if (mIsVisibleToUser) {
                    pauseSwipe();
                    if (position == 0) {
                        LikesManager.getInstance().sendLikeEvent(LikesManager.LIKE_TYPE_MORE_DATA, mItem);
                        hideViews();
                    } else {
                        resetPositionViews();
                    }
                    // Page 2 sends the photos like event. Page 1 only restores the panels.
                    if (position == 2) LikesManager.getInstance().sendLikeEvent(LikesManager.LIKE_TYPE_PHOTOS, mItem);
                }
            }
        });
    }


    private void start20SecondsLikeTimer() {
        // Cancels any timer that is still pending before replacing it, so only one time like can
        // be scheduled at once.
        if (mLikeTimer != null) mLikeTimer.cancel();
        // The Handler binds to the calling thread, which is the UI thread when called from the
        // slider's click. The TimerTask therefore only hands the like back to that thread instead
        // of sending it from the timer's own thread.
        final Handler handler = new Handler();
        final Runnable runThis = new Runnable() {
            @Override
            public void run() {
                Log.d("20SecLike", "Run");
                LikesManager.getInstance().sendLikeEvent(LikesManager.LIKE_TYPE_TIME, mItem);
            }
        };
        Log.d("20SecLike", "Started");
        mLikeTimer = new Timer();
        // After 20000 ms (20 seconds) of tap-started viewing, the time like event is sent.
        mLikeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(runThis);
            }
        }, 20000);
    }

    /**
     * Slides the info panel down by its own height and the like button right by three of its
     * widths. Sizes are read at call time, so before layout both are 0 and nothing moves.
     */
    public void hideViews() {
        View infoLayout = mRootView.findViewById(R.id.post_fragment_data_layout);
        View buttonLike =  mRootView.findViewById(R.id.btn_like);
        infoLayout.animate().translationY(infoLayout.getHeight());
        buttonLike.animate().translationX(3*buttonLike.getWidth());
    }

    /**
     * Returns both views to their layout positions. Calling it when they are already there has no
     * visible effect.
     */
    public void resetPositionViews() {
        mRootView.findViewById(R.id.post_fragment_data_layout).animate().translationY(0f);
        mRootView.findViewById(R.id.btn_like).animate().translationX(0f);
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     *                                                                      *
     *                            EVENT CLASSES                             *
     *                                                                      *
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    public static class MoreDataHideEvent{}
}
