/*
 * Static helpers that send a marketplace item, or an app invite, out through sharing channels and
 * record item shares. Each item-sharing method first builds a tracked link with
 * getSelioItemShareUrl, tagged with its channel, then hands that link to an Android intent, a
 * Facebook SDK dialog or the Graph API. The Shareable or Invitable supplies the activity, the
 * message text and the Facebook CallbackManager that carries dialog and login results back to the
 * callbacks. Facebook paths that need a session check the current AccessToken; if it is missing or
 * expired, they register a login callback before starting login, so the action continues once
 * login succeeds. Group posts retry once on a non-200 response and then report to the one static
 * OnPublishedToGroupListener.
 */
package com.ralmeto.adoosapp.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.RalmetoLoginActivity;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.interfaces.Invitable;
import com.ralmeto.adoosapp.interfaces.Shareable;
import com.ralmeto.adoosapp.models.Item;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ShareEvent;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareHelper {

    /**
     * Request codes the invite methods pass to startActivityForResult, so the inviting activity
     * can tell their results apart in onActivityResult.
     */
    public static final int INVITE_GENERIC = 1;
    public static final int INVITE_EMAIL = 2;
    public static final int INVITE_SMS = 3;

    /**
     * Request codes for the WhatsApp and Twitter share intents; 1 and 2 are also the values of
     * INVITE_GENERIC and INVITE_EMAIL.
     */
    public static final int WHATSAPP_SHARE_REQ_CODE = 1;
    public static final int TWITTER_SHARE_REQ_CODE = 2;

    /**
     * Attempt number of the first group-post request; facebookShareRequestCallback retries only
     * when its attempt equals this value, so a group post is sent at most twice.
     */
    private static final int FIRST_REQUEST_ATTEMPT = 0;

    /**
     * Platform names that trackItemShare records as the share method.
     */
    public static final String SHARE_PLATFORM_FACEBOOK = "Facebook";
    public static final String SHARE_PLATFORM_EMAIL = "Email";
    public static final String SHARE_PLATFORM_MESSENGER = "FacebookMessenger";
    public static final String SHARE_PLATFORM_WHATSAPP = "Whatsapp";
    public static final String SHARE_PLATFORM_TWITTER = "Twitter";

    /**
     * Values placed in the utm_source parameter of share links; the facebook value also adds wv=1
     * to the link.
     */
    private static final String BRANCH_CHANNEL_FACEBOOK = "facebook";
    private static final String BRANCH_CHANNEL_WHATSAPP = "whatsapp";
    private static final String BRANCH_CHANNEL_EMAIL = "mail";
    private static final String BRANCH_CHANNEL_TWITTER = "twitter";
    private static final String BRANCH_CHANNEL_MESSENGER = "facebook_messenger";

    /**
     * Single static receiver of group-post results, shared by every caller; each call to
     * setOnPublishedToGroupListener replaces the previous one.
     */
    private static OnPublishedToGroupListener onPublishedToGroupListener;

    public static void setOnPublishedToGroupListener(OnPublishedToGroupListener listener) {
        onPublishedToGroupListener = listener;
    }


    /**
     * Opens the system chooser with the Shareable's message as plain text; the item is only
     * checked for null, and a null item opens nothing.
     */
    public static void shareItem(Shareable shareable, Item item) {
        if (item != null) {
            String shareMsg = shareable.getShareMessage();
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);

            shareable.getSharingActivity().startActivity(Intent.createChooser(sharingIntent, "Marketplace"));
        }
    }

    /**
     * Shows the Facebook share dialog for the item's facebook-tagged link. The share is tracked
     * only in onSuccess, so cancelled or failed dialogs record nothing, and the callback runs only
     * if the activity forwards its results to the Shareable's CallbackManager.
     */
    public static void shareItemOnFacebook(Shareable shareable, final Item item) {
        String itemShareUrl = getSelioItemShareUrl(item, BRANCH_CHANNEL_FACEBOOK, false);
        ShareLinkContent fbContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(itemShareUrl)).build();
        ShareDialog shareDialog = new ShareDialog(shareable.getSharingActivity());
        shareDialog.registerCallback(shareable.getFacebookCallbackManager(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                trackItemShare(item, SHARE_PLATFORM_FACEBOOK);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });
        ShareDialog.show(shareable.getSharingActivity(), fbContent);
    }

    /**
     * Posts the item to Facebook with no dialog. It fires the custom Graph story on its own thread
     * and also shares the link through ShareApi with the current session. Both outcomes are only
     * logged, and nothing is tracked.
     */
    public static void shareItemOnFacebookBackground(final Shareable shareable, Item item) {

        Log.d(shareable.getSharingActivity().getLocalClassName(), "Facebook shareOnBackground");
        String itemShareUrl = getSelioItemShareUrl(item, BRANCH_CHANNEL_FACEBOOK, false);

        shareCustomStoryOnFB(itemShareUrl);
        ShareLinkContent fbContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(itemShareUrl)).build();
        ShareApi.share(fbContent, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d(shareable.getSharingActivity().getLocalClassName(), "Facebook share: Success");
            }

            @Override
            public void onCancel() {
                Log.d(shareable.getSharingActivity().getLocalClassName(), "Facebook share: Cancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(shareable.getSharingActivity().getLocalClassName(), error.getMessage());
            }
        });
    }

    /**
     * Publishes the item link as the product parameter of a Graph POST to me/adooscom:sell, made
     * with the current access token.
     */
    private static void shareCustomStoryOnFB(String url) {

        Bundle params = new Bundle();
        params.putString("product", url);
        // 30 days, in seconds
        params.putLong("expires_in", 2592000L);

        final GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "me/adooscom:sell",
                params,
                HttpMethod.POST
        );
        // executeAndWait blocks until the server answers, so the request runs on a new thread
        // instead of the caller's; its result is only logged.
        Thread publishThread = new Thread() {
            @Override
            public void run() {
                final GraphResponse response = request.executeAndWait();
                Log.d("FacebookCustomStory", "publish");
                if (response.getError() != null) {
                    Log.d("FacebookCustomStory", "publish error: " + response.getError().getErrorMessage());
                } else {
                    Log.d("FacebookCustomStory", "publish response: " + response.getRawResponse());
                }
            }
        };
        publishThread.start();
    }

    /**
     * Opens the tweet web intent with the Shareable's Twitter text, which embeds the link;
     * Uri.encode keeps spaces, ampersands and the link's own query from breaking the text
     * parameter.
     */
    public static void shareItemOnTwitter(Shareable shareable, Item item) {
        final String itemShareUrl = getSelioItemShareUrl(item, BRANCH_CHANNEL_TWITTER, false);
        final String url = "https://twitter.com/intent/tweet?text=" + Uri.encode(shareable.getTwitterShareMessage(itemShareUrl));
        Intent twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        shareable.getSharingActivity().startActivityForResult(twitterIntent, TWITTER_SHARE_REQ_CODE);
    }

    /**
     * Sends plain text straight to the WhatsApp package, with no chooser.
     */
    public static void shareItemOnWhatsapp(Shareable shareable, Item item) {
        final String itemShareUrl = getSelioItemShareUrl(item, BRANCH_CHANNEL_WHATSAPP, false);
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.setPackage("com.whatsapp");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareable.getWhatsappShareMessage(itemShareUrl));

        // setPackage limits the intent to that one app, so when it is not installed
        // startActivityForResult throws ActivityNotFoundException and a toast is shown instead.
        try {
            shareable.getSharingActivity().startActivityForResult(sharingIntent, WHATSAPP_SHARE_REQ_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(shareable.getSharingActivity(), "*Whatsapp is not installed*", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the item's messenger-tagged link through the Messenger dialog; a success is tracked,
     * and an error's message is shown as a toast.
     */
    public static void shareItemOnMessenger(final Shareable shareable, final Item item) {
        String itemShareUrl = getSelioItemShareUrl(item, BRANCH_CHANNEL_MESSENGER, false);
        ShareLinkContent fbContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(itemShareUrl)).build();
        MessageDialog messageDialog = new MessageDialog(shareable.getSharingActivity());
        messageDialog.registerCallback(shareable.getFacebookCallbackManager(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                trackItemShare(item, SHARE_PLATFORM_MESSENGER);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(shareable.getSharingActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        MessageDialog.show(shareable.getSharingActivity(), fbContent);

    }

    /**
     * Builds a mailto: URI whose subject and body come from the Shareable, each percent-encoded so
     * line breaks and ampersands survive inside the query.
     */
    public static void shareItemOnEmail(Shareable shareable, Item item) {
        String itemShareUrl = getSelioItemShareUrl(item, BRANCH_CHANNEL_EMAIL, false);
        final Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("message/rfc822");
        final Uri data = Uri.parse("mailto: "
                + "?subject=" + Uri.encode(shareable.getEmailShareMessageSubject(itemShareUrl))
                + "&body=" + Uri.encode(shareable.getEmailShareMessageBody(itemShareUrl)));
        intent.setData(data);

        // The email share is tracked here, before the chooser opens, so it is recorded even if the
        // user backs out.
        trackItemShare(item, SHARE_PLATFORM_EMAIL);

        shareable.getSharingActivity().startActivity(Intent.createChooser(intent, shareable.getSharingActivity().getResources().getString(R.string.M5EGBG)));
    }

    /**
     * Posts the item to a Facebook group's feed, using a link tagged utm_medium=groups instead of
     * share.
     */
    public static void shareItemOnFacebookGroup(final Shareable shareable, final Item item, final String groupId) {
        final String url = getSelioItemShareUrl(item, BRANCH_CHANNEL_FACEBOOK, true);
        publishToGroup(shareable, item, groupId, url);
    }

    /**
     * Posts at once when a live token already holds publish_actions; otherwise it asks for that
     * permission and posts from the login success callback. On login cancel or error nothing is
     * posted and the listener is not called.
     */
    private static void publishToGroup(final Shareable shareable, final Item item, final String groupId, final String url) {
        AccessToken mAccessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = (mAccessToken != null && !mAccessToken.isExpired());
        if (isLoggedIn && mAccessToken.getPermissions().contains("publish_actions")) {
            facebookShareRequestCallback(item, groupId, url, FIRST_REQUEST_ATTEMPT);
        } else {
            // The callback is registered before login starts, so the login result delivered
            // through the Shareable's CallbackManager reaches it.
            LoginManager.getInstance().registerCallback(shareable.getFacebookCallbackManager(),
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            facebookShareRequestCallback(item, groupId, url, FIRST_REQUEST_ATTEMPT);
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onError(FacebookException error) {

                        }
                    });

            LoginManager.getInstance().logInWithPublishPermissions(shareable.getSharingActivity(), Arrays.asList("publish_actions"));
        }
    }

    /**
     * Builds the group post text and sends it asynchronously to /groupId/feed. The response code
     * is checked for 200, and a failed first attempt is sent again with the attempt count raised
     * by one.
     */
    private static void facebookShareRequestCallback(final Item item, final String groupId, final String url, final int requestAttempt) {

        // For title Lamp, price 10 € and description Old, the text is Lamp - 10 €, a newline, Old,
        // a newline, a space, the link and a full stop. An empty title drops the separator too, so
        // the text starts with the price.
        String message = item.getTitle() + (TextUtils.isEmpty(item.getTitle()) ? "" : " - ") + item.getFormattedPrice() + "\n" + item.getDescription() + "\n " + url + ".";

        final JSONObject params = new JSONObject();
        try {
            params.put("message", message);
            params.put("link", url);

            GraphRequest request = GraphRequest.newPostRequest(AccessToken.getCurrentAccessToken(), "/" + groupId + "/feed", params, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    Log.d("facebook", "permissions: " + AccessToken.getCurrentAccessToken().getPermissions());
                    Log.d("facebook", response.toString());
                    Log.d("facebook groupid", groupId);
                    Log.d("facebook params", params.toString());

                    // True only on the first attempt, which limits the post to one retry; the
                    // constant true does not change the result.
                    boolean error = true && requestAttempt == FIRST_REQUEST_ATTEMPT;

                    // Read the response code out of the response's string form
                    String stringResponse = response.toString();
                    int responseCodeIndex = stringResponse.indexOf("responseCode:");
                    // Takes a slice as long as responseCode: xxx, 17 characters from the label,
                    // for example responseCode: 200; cutting after the colon and the space that
                    // follows leaves the three-digit code 200.
                    String responseCodeString = stringResponse.substring(responseCodeIndex, responseCodeIndex + "responseCode: xxx".length());
                    int indexOfRes = responseCodeString.indexOf(":");
                    responseCodeString = responseCodeString.substring(indexOfRes + 2);

                    // A non-200 code on attempt 0 retries with attempt 1; a 200, or any result of
                    // attempt 1, goes to the listener.
                    if (!responseCodeString.equals("200") && error) {
                        Log.d("facebook groups", "RETRY...");

                        facebookShareRequestCallback(item, groupId, url, requestAttempt + 1);
                    } else {
                        onPublishedToGroupListener.onPublishedToGroup(groupId, response);
                    }


                }
            });

            request.executeAsync();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the tracked item link from the short ID, an optional title slug, utm_source set to
     * the channel, utm_medium set to groups or share, and wv=1 for the facebook channel only. For
     * example, short ID 42, title " Red Bike" and channel facebook outside a group give the path
     * /item/42/red-bike with the query utm_source=facebook&utm_medium=share&wv=1.
     */
    private static String getSelioItemShareUrl(Item item, String channel, boolean isGroup) {
        // The slug is lowercased and trimmed, spaces become hyphens, and the result is
        // percent-encoded. A null or empty title drops the slug segment.
        String postTitleSlug = TextUtils.isEmpty(item.getTitle()) ? "" : ("/" + Uri.encode(item.getTitle().toLowerCase().trim().replace(" ", "-")));
        return "https://marketplace.example/item/" + item.getShortID() + postTitleSlug + "?utm_source=" + channel + (isGroup ? "&utm_medium=groups" : "&utm_medium=share") + (channel.equals(BRANCH_CHANNEL_FACEBOOK) ? "&wv=1" : "");
    }

    /**
     * Same link and slug as getSelioItemShareUrl, but with no query string, so it carries no
     * channel or medium tags.
     */
    public static String getSelioGenericItemShareUrl(Item item) {
        String postTitleSlug = TextUtils.isEmpty(item.getTitle()) ? "" : ("/" + Uri.encode(item.getTitle().toLowerCase().trim().replace(" ", "-")));
        return "https://marketplace.example/item/" + item.getShortID() + postTitleSlug;
    }

    /**
     * Records one share of the item under the given platform as three TrackersManager events and
     * one Answers event; a null item records nothing.
     */
    public static void trackItemShare(Item item, String platform) {
        if (item != null) {
            HashMap<String, String> itemParams = new HashMap<>();
            HashMap<String, String> amplitudeProperties = new HashMap<>();
            amplitudeProperties.put("platformshare", platform);
            amplitudeProperties.put("postid", Long.toString(item.getShortID()));

            itemParams.put("platform", platform);

            // personalPost is true when a logged-in user with a non-empty ID shares an item that
            // has no owner or is owned by that user, and false when no such user is logged in.
            if (RalmetoLoginManager.INSTANCE.getUser() != null && !TextUtils.isEmpty(RalmetoLoginManager.INSTANCE.getUser().getUserID())) {
                if (item.getUser() == null) {
                    itemParams.put("personalPost", "true");
                    amplitudeProperties.put("personalpost", "true");
                } else {
                    itemParams.put("personalPost", item.getUser().getUserID().equals(RalmetoLoginManager.INSTANCE.getUser().getUserID()) ? "true" : "false");
                    amplitudeProperties.put("personalpost", item.getUser().getUserID().equals(RalmetoLoginManager.INSTANCE.getUser().getUserID()) ? "true" : "false");
                }
            } else {
                itemParams.put("personalPost", "false");
                amplitudeProperties.put("personalpost", "false");
            }

            TrackersManager.INSTANCE.trackEvent("share", itemParams);
            TrackersManager.INSTANCE.trackEvent("share [Amplitude]", amplitudeProperties);

            Answers.getInstance().logShare(new ShareEvent()
                    .putMethod(platform)
                    .putContentName(item.getTitle())
                    .putContentType(item.getTaxonomy())
                    .putContentId(item.getLongID()));

            Map<String, String> sharedItemParams = new HashMap<String, String>();
            // Records the share day as year-month-day in the device's default time zone.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            sharedItemParams.put("date_shared_my_item", df.format(new Date()));
            sharedItemParams.put("social_channel", platform);
            TrackersManager.INSTANCE.trackEvent("share_my_item", sharedItemParams);
        }
    }

    /**** Invite ****/
    public static void inviteViaSMS(Invitable invitable) {
        // An sms: URI with no number lets the user pick the recipients; the invite text is passed
        // in the sms_body extra.
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setData(Uri.parse("sms:"));
        sendIntent.putExtra("sms_body", getAppInviteMessage());
        invitable.getInvitingActivity().startActivityForResult(sendIntent, INVITE_SMS);
    }

    /**
     * Shows the Facebook app invite dialog, logging in first with the app's read permissions when
     * there is no live token; unlike group posts, no particular permission is checked.
     */
    public static void inviteViaFacebook(final Invitable invitable) {

        AccessToken mAccessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = (mAccessToken != null) && !mAccessToken.isExpired();
        if (isLoggedIn) {
            facebookInviteRequestCallback(invitable);
        } else {

            LoginManager.getInstance().registerCallback(invitable.getFacebookCallbackManager(),
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            facebookInviteRequestCallback(invitable);
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onError(FacebookException error) {

                        }
                    });

            LoginManager.getInstance().logInWithReadPermissions(invitable.getInvitingActivity(), RalmetoLoginActivity.READ_PERMISSIONS);
        }
    }

    /**
     * Does nothing when AppInviteDialog.canShow() is false. A successful invite finishes the
     * inviting activity; cancel and error leave it open.
     */
    private static void facebookInviteRequestCallback(final Invitable invitable) {
        if (AppInviteDialog.canShow()) {
            AppInviteContent appInviteContent = new AppInviteContent.Builder()
                    .setApplinkUrl("https://fb.me/APP_LINK_ID")
                    .build();
            AppInviteDialog appInviteDialog = new AppInviteDialog(invitable.getInvitingActivity());
            appInviteDialog.registerCallback(invitable.getFacebookCallbackManager(), new FacebookCallback<AppInviteDialog.Result>() {
                @Override
                public void onSuccess(AppInviteDialog.Result result) {
                    invitable.getInvitingActivity().finish();
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(FacebookException error) {

                }
            });
            appInviteDialog.show(appInviteContent);
        }
    }

    /**
     * Sends the invite as an email with a fixed subject; if no app handles message/rfc822, a toast
     * is shown instead of the exception escaping.
     */
    public static void inviteViaEmail(Invitable invitable) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Marketplace");
        intent.putExtra(Intent.EXTRA_TEXT, getAppInviteMessage());
        try {
            invitable.getInvitingActivity().startActivityForResult(intent, INVITE_EMAIL);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(invitable.getInvitingActivity(), "*No email app is installed*", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The result comes back to the inviting activity under request code INVITE_GENERIC.
     */
    public static void invite(Invitable invitable) {
        // Simply share the invite message
        String message = getAppInviteMessage();
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
        invitable.getInvitingActivity().startActivityForResult(Intent.createChooser(sharingIntent, "Marketplace"), INVITE_GENERIC);
    }

    /**
     * Read through the application context, so no activity is needed to build the invite text.
     */
    private static String getAppInviteMessage() {
        return RalmetoApplication.getContext().getString(R.string.M2UNXF);
    }

    /**
     * onPublishedToGroup does nothing by default; subclasses override it to act on a group post's
     * final response, whether it succeeded or failed.
     */
    public abstract static class OnPublishedToGroupListener {
        public void onPublishedToGroup(String groupId, GraphResponse response) {
        }
    }

}
