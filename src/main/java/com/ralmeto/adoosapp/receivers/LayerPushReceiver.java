package com.ralmeto.adoosapp.receivers;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.LayerChatActivity;
import com.ralmeto.adoosapp.utils.BadgeUtils;
import com.ralmeto.adoosapp.utils.LayerClientWrapper;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.google.gson.Gson;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.PushNotificationPayload;
import com.layer.sdk.query.Predicate;
import com.layer.sdk.query.Query;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Turns Layer push broadcasts into chat notifications and updates the launcher badge. Pushes for
 * the conversation stored as running are skipped.
 */
public class LayerPushReceiver extends BroadcastReceiver {
    public static final String PREF_RUNNING_CONVERSATION = "runningConversationId";
    public static final String LAYER_PUSH_DATA_IMAGE_POST_PUSH = "imagePostPush";
    public static final String LAYER_PUSH_DATA_IMAGE_MESSAGE_PUSH = "imageMessagePush";
    public static final String LAYER_PUSH_DATA_CONVERSATION_ID = "layer-conversation-id";
    public static final String LAYER_PUSH_DATA_MESSAGE_ID = "messageId";
    public static final String LAYER_PUSH_DATA_ITEM_ID = "itemId";
    public static final String ACTION_REPLY = "com.ralmeto.adoosapp.ACTION_REPLY";
    public static final String REPLY_KEY = "Reply";
    public static final String ANDROID_CHANNEL_NAME = "ANDROID CHANNEL";
    public static final String ANDROID_CHANNEL_ID = "com.ralmeto.adoosapp.channel.ANDROID";
    /**
     * Refreshed from preferences on every push that carries a conversation id.
     */
    public static String runningConversationId;
    public static String SESSION_SOURCE = "source";
    public static String SESSION_SOURCE_ID = "sourceID";
    private NotificationManager mNotificationManager;
    /**
     * Set from the conversation id's hashCode, so one conversation always maps to the same
     * notification and PendingIntent request code. getDirectReplyIntent reads it, so it must be
     * set before that call.
     */
    private int mNotificationId;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Boot-completed broadcasts also reach this receiver and are dropped before any work.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
            return;
        Log.d("LayerPushReceiver", "Push");
        mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O every notification needs a channel. Creating it again on each push keeps
        // the user's changes to the existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(ANDROID_CHANNEL_ID,
                    ANDROID_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);

            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            mNotificationManager.createNotificationChannel(mChannel);
        }
        Bundle pushIntentExtras = intent.getExtras();
        final PushNotificationPayload payload = PushNotificationPayload.fromLayerPushExtras(intent.getExtras());
        final String message = payload.getText();
        final String imagePost = payload.getData().get(LayerPushReceiver.LAYER_PUSH_DATA_IMAGE_POST_PUSH);
        final String imageBigMessage =  payload.getData().get(LayerPushReceiver.LAYER_PUSH_DATA_IMAGE_MESSAGE_PUSH);

        if (pushIntentExtras != null) {
            for (String key : pushIntentExtras.keySet()) {
                Object value = pushIntentExtras.get(key);
                if (value != null) {
                    Log.d("LayerPushReceiver", String.format("%s %s (%s)", key, value.toString(), value.getClass().getName()));
                }
            }
        }
        if (pushIntentExtras.containsKey(LAYER_PUSH_DATA_CONVERSATION_ID)) {
            final Uri conversationId = pushIntentExtras.getParcelable(LAYER_PUSH_DATA_CONVERSATION_ID);
            if (conversationId != null) {
                Log.d("LayerPushReceiver", "ConverId: " + conversationId.toString());
                // The stored id is written by setRunningConversation. Pushes for that id produce
                // no notification and no badge update. The empty default lets every conversation
                // notify.
                runningConversationId = PreferencesManager.INSTANCE.read().getString(PREF_RUNNING_CONVERSATION, "");
                if (!conversationId.toString().equals(runningConversationId)) {
                    Log.i("ShortcutBadger", "Hay que actualizar badge.");

                    // The badge counts conversations with unread messages, not messages. For
                    // example, 3 unread messages across 2 conversations give a badge of 2.
                    BadgeUtils.setCount(getPendingNotificationsCount());
                    ShortcutBadger.applyCount(context, BadgeUtils.getCount());
                    final String finalConversationId = conversationId.toString();
                    // The notification is built off the receiver's thread because the images below
                    // are downloaded synchronously.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                mNotificationManager = (NotificationManager) context
                                        .getSystemService(Context.NOTIFICATION_SERVICE);
                                // Any int, including a negative one, is a valid notification id.
                                mNotificationId = finalConversationId.hashCode();

                                // It is marked as the group summary only when no active
                                // notification already carries this conversation's group key.
                                // Before Android M it never is.
                                final NotificationCompat.Builder mBuilder =
                                        new NotificationCompat.Builder(context, ANDROID_CHANNEL_ID)
                                                .setSmallIcon(R.drawable.logo_ralmeto_negativo)
                                                .setContentTitle("Selio")
                                                .setContentText(message)
                                                .setShowWhen(true)
                                                .setAutoCancel(true)
                                                .setGroupSummary(
                                                        getGroupSummary(payload.getData().get(LAYER_PUSH_DATA_CONVERSATION_ID)))
                                                .setLights(ContextCompat.getColor(context, R.color.red), 100, 1900)
                                                .setPriority(Notification.PRIORITY_MAX)
                                                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

                                // From Android N, notifications are grouped per conversation and
                                // carry the inline reply action that DirectReplyReceiver handles;
                                // earlier versions put them all in the single "selio" group.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    mBuilder.setGroup(finalConversationId);
                                    mBuilder.addAction(buildReplyAction(context, payload, pushIntentExtras, conversationId));
                                } else {
                                    mBuilder.setGroup("selio");
                                }

                                // If the download fails, the notification is still posted, just
                                // without the large icon.
                                if (imagePost != null) {
                                    try {
                                        URL url = new URL(imagePost);
                                        URLConnection urlConnection = url.openConnection();
                                        InputStream input = urlConnection.getInputStream();
                                        Bitmap myImage = BitmapFactory.decodeStream(input);

                                        mBuilder.setLargeIcon(myImage);

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The big-picture style is applied only after the message image
                                // downloads; otherwise the plain text layout stays.
                                if (imageBigMessage != null) {
                                    try {
                                        URL url = new URL(imageBigMessage);
                                        URLConnection urlConnection = url.openConnection();
                                        InputStream input = urlConnection.getInputStream();
                                        Bitmap bigImageMessage = BitmapFactory.decodeStream(input);

                                        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                                        bigPictureStyle.bigPicture(bigImageMessage);
                                        mBuilder.setStyle(bigPictureStyle);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                final Intent resultIntent = new Intent(context, LayerChatActivity.class);
                                // NEW_TASK is required to start an activity from a receiver
                                // context. CLEAR_TOP reuses an existing chat activity instead of
                                // stacking another one.
                                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                resultIntent.putExtra("conversation_id", finalConversationId);

                                resultIntent.putExtra(LayerPushReceiver.SESSION_SOURCE, "Layer");
                                resultIntent.putExtra(LayerPushReceiver.SESSION_SOURCE_ID, finalConversationId);
                                // FLAG_CANCEL_CURRENT with this conversation's request code
                                // replaces the earlier PendingIntent, so a tap delivers the latest
                                // extras.
                                PendingIntent resultPendingIntent =
                                        PendingIntent.getActivity(
                                                context,
                                                mNotificationId,
                                                resultIntent,
                                                PendingIntent.FLAG_CANCEL_CURRENT
                                        );
                                mBuilder.setContentIntent(resultPendingIntent);
                                Log.d("notifid", "recibida notificacion con id " + mNotificationId);
                                mNotificationManager.notify(mNotificationId, mBuilder.build());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                }
            }
        }
    }

    // A summary is only needed when no active notification already belongs to this group
    @TargetApi(Build.VERSION_CODES.M)
    protected boolean getGroupSummary(String lastGroupKey) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarNotification[] activeNotifications = mNotificationManager.getActiveNotifications();

            for (StatusBarNotification notif : activeNotifications) {

                Log.d("notifid", notif.getKey());
                printBundle(notif.getNotification().extras);
                Log.d("notifid", "forGroupKey: " + notif.getGroupKey() + " lastGroupKey: " + lastGroupKey);
                // The third "|"-separated field of a grouped notification's key is "g:" plus its
                // group name. For example, for group "abc" the key looks like "0|<package>|g:abc",
                // and it matches lastGroupKey "abc".
                if ( ("g:" + lastGroupKey).equals(notif.getGroupKey().split("\\|")[2]) ) {
                    Log.d("notifid", "group summary: false");
                    return false;
                }
            }
            Log.d("notifid", "group summary: true");
            return true;
        }
        return false;
    }

    private void printBundle(Bundle remoteInput) {
        for (String key : remoteInput.keySet()) {
            Log.d("notifid", key + " = " + remoteInput.getString(key));
        }
    }

    /**
     * Builds an inline-reply action whose typed text reaches DirectReplyReceiver under REPLY_KEY.
     */
    private NotificationCompat.Action buildReplyAction(Context context, PushNotificationPayload payload, Bundle pushIntentExtras, Uri conversationId) {
        PendingIntent replyIntent = getDirectReplyIntent(context, payload, pushIntentExtras, conversationId);
        RemoteInput remoteInput = new RemoteInput.Builder(REPLY_KEY)
                .setLabel("*Reply*")
                .build();

        return new NotificationCompat.Action.Builder(R.drawable.messages_58px,
                        "*Reply*", replyIntent)
                        .addRemoteInput(remoteInput)
                        .setAllowGeneratedReplies(true)
                        .build();
    }

    /**
     * mNotificationId serves as both the broadcast's request code and the "notifId" that
     * DirectReplyReceiver cancels. FLAG_UPDATE_CURRENT keeps one reply intent per conversation
     * while refreshing its extras.
     */
    private PendingIntent getDirectReplyIntent(Context context, PushNotificationPayload payload, Bundle pushIntentExtras, Uri conversationId) {
        Intent directReplyIntent = new Intent(context, DirectReplyReceiver.class);
        directReplyIntent.setAction(ACTION_REPLY);
        directReplyIntent.putExtra("itemId",
                payload.getData().get(LayerPushReceiver.LAYER_PUSH_DATA_ITEM_ID));
        directReplyIntent.putExtra("messageId",
                payload.getData().get(LayerPushReceiver.LAYER_PUSH_DATA_MESSAGE_ID));
        directReplyIntent.putExtra("itemPhotoUrl",
                payload.getData().get(LayerPushReceiver.LAYER_PUSH_DATA_IMAGE_POST_PUSH));

        // DirectReplyReceiver looks the conversation up by exactly this string.
        directReplyIntent.putExtra("conversationId", conversationId.toString());
        Log.d("notifid", "pendingIntent reply con id: " + mNotificationId);
        Log.d("notifid", "getData: " + new Gson().toJson(payload.getData()));
        directReplyIntent.putExtra("notifId", mNotificationId);
        return PendingIntent.getBroadcast(context, mNotificationId, directReplyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void setRunningConversation(String runningConversationId) {
        PreferencesManager.INSTANCE.edit().putString(PREF_RUNNING_CONVERSATION, runningConversationId).apply();
    }

    /**
     * Counts conversations with unread messages in the local Layer store, and returns 0 when the
     * query yields nothing.
     */
    private Long getPendingNotificationsCount() {
        Query query = Query.builder(Conversation.class)
                .predicate(new Predicate(Conversation.Property.HAS_UNREAD_MESSAGES,
                        Predicate.Operator.EQUAL_TO, true))
                .build();
        List counters = LayerClientWrapper.INSTANCE.getLayerClient().executeQuery(query, Query.ResultType.COUNT);
        if (counters != null && counters.size() > 0) {
            return (Long) counters.get(0);
        }
        return 0L;
    }
}
