/*
 * Handles the inline reply typed into a chat notification. onReceive calls goAsync to keep the
 * broadcast open and starts a thread that first sends the reply into the Layer conversation. The
 * same thread then posts the reply to the app's API, while the notification is cancelled at once.
 * The shared pendingResult field is set before the thread starts and is released in either Volley
 * callback. The intent extras notifId, messageId, conversationId, itemId and itemPhotoUrl drive
 * the whole flow.
 */
package com.ralmeto.adoosapp.receivers;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.RemoteInput;
import android.util.Log;

import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.LayerClientWrapper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.Message;
import com.layer.sdk.messaging.MessageOptions;
import com.layer.sdk.messaging.MessagePart;
import com.layer.sdk.messaging.PushNotificationPayload;
import com.layer.sdk.query.Predicate;
import com.layer.sdk.query.Query;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

@TargetApi(24)
public class DirectReplyReceiver extends BroadcastReceiver {

    /**
     * Keeps the process alive until the API answers the reply.
     */
    private PendingResult pendingResult;

    /**
     * Android creates receivers declared in the manifest through a public no-argument constructor.
     */
    public DirectReplyReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // A null intent or any other action is ignored, so nothing is cancelled and goAsync is
        // never called.
        if(intent != null){
            if (LayerPushReceiver.ACTION_REPLY.equals(intent.getAction())) {

                // Sending runs on its own thread because the Layer conversation query runs
                // synchronously. The notification is cancelled right away, without waiting for the
                // send, and the broadcast stays open until the API answers.
                pendingResult = goAsync();
                new Thread(new Runnable() {
                    public void run() {
                        sendMessage(intent);
                        Log.d("notifid", "direct reply a notif. con id: " + intent.getIntExtra("notifId", 1));
                    }
                }).start();
                NotificationManager mNotificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                Log.d("notifid", "cancelada notif con id: " + intent.getIntExtra("notifId", 1));
                // The notification id comes from the "notifId" extra; it falls back to 1 when the
                // extra is missing.
                mNotificationManager.cancel(intent.getIntExtra("notifId",1));
            }
        }
    }

    /**
     * Reads the text typed under LayerPushReceiver.REPLY_KEY from the RemoteInput results and
     * returns null when the intent has no results. It is called once for the API body and twice
     * while building the Layer message, and each call re-reads the intent.
     */
    private String getReplyMessage(final Intent intent) {
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        Log.d("notifid", "remInput:");
        if (remoteInput != null) {
            printBundle(remoteInput);
        }
        if (remoteInput != null) {

            CharSequence replyMessage = remoteInput.getCharSequence(LayerPushReceiver.REPLY_KEY);
            return replyMessage.toString();
        }
        return null;
    }

    private void printBundle(Bundle remoteInput) {
        for (String key : remoteInput.keySet()) {
            Log.d("notifid", key + " = " + remoteInput.getString(key));

        }
    }

    /**
     * Layer goes first because its conversation lookup blocks this thread. The API call only
     * enqueues the request and returns, and the broadcast finishes later in its callback.
     */
    private void sendMessage(Intent intent) {
        sendMessageToLayer(intent);
        sendMessageToApi(intent);
    }

    private void sendMessageToApi(Intent intent) {
        Log.d(getClass().getSimpleName(), "Sending message to api");
        HashMap<String, String> postData = new HashMap<>();
        postData.put("body", getReplyMessage(intent));
        // Both flags are sent as the fixed string "1".
        postData.put("messageType", "1");
        postData.put("messageSent", "1");
        // messageData is the JSON text of the map from getExtraPostData, not a nested object.
        postData.put("messageData", new Gson().toJson(getExtraPostData()));

        RequestBuilder requestBuilder = new RequestBuilder(
                Request.Method.POST,
                RalmetoUrls.INSTANCE.getConversationUrl(intent.getStringExtra("messageId")),
                postData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("USERID", "Mensaje enviado");
                        // Finishing here and in the error listener releases the broadcast whether
                        // or not the post succeeds.
                        pendingResult.finish();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null) {
                            Log.d("USERID", "Error: " + error.getMessage());
                        }
                        pendingResult.finish();
                    }
                });

        requestBuilder.enqueue();
    }

    /**
     * Builds the metadata sent with the reply: the fixed source and reply type, plus the default
     * locale (for example "en_US"). The installed versionName is added too, but the "version" key
     * is left out when the package lookup fails.
     */
    private HashMap<String, String> getExtraPostData() {
        HashMap<String, String> fromPushNotification = new HashMap<>();
        fromPushNotification.put("source", "AND");
        fromPushNotification.put("replyType", "directReply");
        fromPushNotification.put("locale", Locale.getDefault().toString());
        try {
            fromPushNotification.put("version", RalmetoApplication.getContext().getPackageManager().getPackageInfo(RalmetoApplication.getContext().getPackageName(),0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return fromPushNotification;
    }

    private void sendMessageToLayer(Intent intent) {
        Log.d(getClass().getSimpleName(), "Sending message to Layer");
        MessagePart messagePart = LayerClientWrapper.INSTANCE.getLayerClient().newMessagePart(getReplyMessage(intent));

        HashMap<String, String> layerPushData = getLayerPushData(
                intent.getStringExtra("itemId"),
                intent.getStringExtra("itemPhotoUrl"));

        // The push text reads "<user name>: <reply>", and its data carries the item id and photo
        // URL for the notification on the other side.
        final PushNotificationPayload payload = new PushNotificationPayload.Builder()
                .text(RalmetoLoginManager.INSTANCE.getUser().getName() + ": " + getReplyMessage(intent))
                .data(layerPushData)
                .build();

        MessageOptions messageOptions = new MessageOptions();
        messageOptions.defaultPushNotificationPayload(payload);

        Message message = LayerClientWrapper.INSTANCE
                .getLayerClient()
                .newMessage(messageOptions, Arrays.asList(messagePart));

        Conversation conversation = getConversation(intent.getStringExtra("conversationId"));

        // When no conversation matches, nothing is sent to Layer, but the API post still goes
        // ahead.
        if (conversation != null) {
            conversation.send(message);
        }
    }

    /**
     * Keys the item id and image URL with LayerPushReceiver's constants; either value is null when
     * its extra is absent.
     */
    public HashMap<String, String> getLayerPushData(String itemId, String imagePostPush) {
        HashMap<String, String> layerPay = new HashMap<>();
        layerPay.put(LayerPushReceiver.LAYER_PUSH_DATA_IMAGE_POST_PUSH, imagePostPush);
        layerPay.put(LayerPushReceiver.LAYER_PUSH_DATA_ITEM_ID, itemId);

        return layerPay;
    }

    /**
     * Runs a synchronous Layer query for the conversation whose ID equals the given string. It
     * returns the first match, or null after logging when the result is null or empty.
     */
    @Nullable
    private Conversation getConversation(String conversationId) {
        Conversation conversation = null;
        Log.d("LayerChatAct","ConverId: " + conversationId);
        Query query = Query.builder(Conversation.class)
                .predicate(new Predicate(Conversation.Property.ID, Predicate.Operator.EQUAL_TO, conversationId))
                .build();
        List list = LayerClientWrapper.INSTANCE.getLayerClient().executeQuery(query, Query.ResultType.OBJECTS);

        if (list != null && list.size() > 0) {
            conversation = (Conversation) list.get(0);
            Log.d("LayerChatAct", conversation.getId().toString());

        } else {
            Log.e("LayerChatAct", "Conversation: " + conversationId + " Not found");

        }
        return conversation;
    }
}
