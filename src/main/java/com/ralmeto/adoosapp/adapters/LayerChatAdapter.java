/*
 * Renders a list of Layer chat messages into one row layout, picking a text, image or location
 * sub-layout from the MIME type of the first message part, and a left or right side from whether
 * the authenticated user sent it. getView looks the message up in mMessages, reuses or inflates
 * the row, sets the day header and sender-change spacer, collects the views to fill into a
 * MessageView, then fills content, read indicator and time. Binding an incoming message marks it
 * read. Image decoding runs on a new thread and downloads report through Layer progress callbacks;
 * both post their UI changes back with runOnUiThread and first compare the ImageView tag with the
 * message id, because the row may by then show another message.
 */
package com.ralmeto.adoosapp.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.ChatImageViewerActivity;
import com.ralmeto.adoosapp.activities.GoogleMapActivity;
import com.ralmeto.adoosapp.helpers.BitmapLoader;
import com.ralmeto.adoosapp.models.User;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.utils.BlurUtils;
import com.ralmeto.adoosapp.utils.LayerClientWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.layer.sdk.listeners.LayerProgressListener;
import com.layer.sdk.messaging.Identity;
import com.layer.sdk.messaging.Message;
import com.layer.sdk.messaging.MessagePart;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class LayerChatAdapter extends ArrayAdapter {

    public static final String TAG = "LayerChatAdapter";
    private final Activity activity;
    /**
     * Read by getCount and getView; the superclass holds its own list, filled in the constructor
     * and in setMessages, so this field, not that list, decides which rows exist and what they
     * show.
     */
    private List mMessages;
    /**
     * Used only to pick the read indicator; while it is null every message sent by the
     * authenticated user shows the clock icon.
     */
    private User mOtherUser;



    public LayerChatAdapter(Activity context, List messages, User otherUser) {
        // The superclass gets a new ArrayList copy, while mMessages keeps the caller's list
        // itself, so later changes the caller makes reach getView but not the superclass list.
        super(context, R.layout.message_chat_item, new ArrayList(messages));
        this.activity = context;
        this.mMessages = messages;
        this.mOtherUser = otherUser;
    }

    @Override
    public int getCount() {
        // Counts mMessages rather than the superclass list, so the two can differ in size after
        // the caller edits its list.
        return mMessages.size();
    }


    @Override
    @SuppressLint("NewApi")
    public View getView(int position, View view, ViewGroup parent) {
        Message currentMsg;
        try {
            // The list can change between the count and this call; an out-of-range position logs
            // the exception and hands back the view as passed in.
            currentMsg = (Message) mMessages.get(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return view;
        }

        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.message_chat_item, parent, false);
        }
        if (currentMsg == null) {
            return view;
        }
        // The date step runs first because it returns the sent time used for the time label, and
        // getMessageView must run before loadMessageData because it decides which of the row's
        // views get filled.
        Date date = loadDateAndSpaceBetweenMessages(position, view, currentMsg);
        MessageView msgView = getMessageView(view, currentMsg);
        loadMessageData(msgView, currentMsg);
        loadMessageTime(msgView, date);
        return view;
    }

    private void loadMessageTime(MessageView msgView, Date date) {
        // Shows the hour and minute in 24-hour form, e.g. 14:05; a null sent time, which the date
        // step passes on unchanged, shows the current clock time instead.
        SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
        format1.setTimeZone(TimeZone.getDefault());
        if (date != null) {
            msgView.time.setText(format1.format(date));
        } else {
            msgView.time.setText(format1.format(new Date()));
        }
    }

    /**
     * Shows the day header only when the day string differs from the previous message's, e.g. a
     * previous message at 23:50 and this one at 00:10 the next day format to different strings, so
     * the header appears. It also shows the spacer when the sender changes and returns the
     * message's sent time, which may be null.
     */
    @Nullable
    private Date loadDateAndSpaceBetweenMessages(int position, View view, Message currentMsg) {
        Date current = currentMsg.getSentAt();
        SimpleDateFormat format1 = new SimpleDateFormat("MMMM dd, yyyy");
        format1.setTimeZone(TimeZone.getDefault());

        // Position 0 has no previous message, so it shows the header whenever its sent time is
        // known.
        if (position != 0 && !mMessages.isEmpty()) {
            Message previousMsg = (Message) mMessages.get(position - 1);
            Date previous = previousMsg.getSentAt();
            if (previous != null && current != null && !format1.format(current).equals(format1.format(previous))) {
                showDate(view, current, format1);
            } else {
                hideDate(view);
            }
            try
            {
                // A missing sender on either message counts as the same sender and hides the
                // spacer. A sender whose user id is null makes equals throw; the catch logs it and
                // the spacer keeps whatever visibility the reused row had.
                boolean isDifferentSender = previousMsg.getSender() != null && currentMsg.getSender() != null && !previousMsg.getSender().getUserId().equals(currentMsg.getSender().getUserId());
                if (isDifferentSender) {
                    view.findViewById(R.id.chat_dummy_height).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.chat_dummy_height).setVisibility(View.GONE);
                }
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }
        } else if (current != null) {
            showDate(view, current, format1);
        } else {
            hideDate(view);
        }
        return current;
    }

    private void hideDate(View view) {
        TextView dateTextView = (TextView) view.findViewById(R.id.message_date);
        dateTextView.setVisibility(View.GONE);
    }

    /**
     * Dispatches on the first part's MIME type. For an image, part 1 is the full photo and part 2,
     * when present, a thumbnail. The tag is set to the message id before any background load so
     * late results can tell whether the row still shows this message. Branches that return early
     * call loadMessageIndicator themselves because they skip the call at the end.
     */
    private void loadMessageData(final MessageView msgView, final Message currentMsg) {
        MessagePart text;
        switch (currentMsg.getMessageParts().get(0).getMimeType()) {
            case "image/jpeg":
                final MessagePart photoMessage = currentMsg.getMessageParts().get(1);
                msgView.image.setImageDrawable(new ColorDrawable(Color.LTGRAY));
                msgView.image.setTag(currentMsg.getId());
                // Bytes divided by 1024 gives kilobytes, e.g. 204800 bytes logs 200.0 kb.
                Log.d(TAG, "Image size: " + (photoMessage.getSize() / 1024d) + " kb");
                // COMPLETE shows the full photo and opens the viewer on tap; READY_FOR_DOWNLOAD
                // shows the download icon; uploads decode the local photo data under a spinner;
                // every other status shows the thumbnail or gray under a spinner.
                switch (photoMessage.getTransferStatus()) {
                    case COMPLETE:
                        msgView.downloadIcon.setVisibility(View.GONE);
                        msgView.progressBar.setVisibility(View.GONE);
                        loadImageAsync(msgView, photoMessage, false);
                        msgView.image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(activity, ChatImageViewerActivity.class);
                                intent.putExtra("messageId", currentMsg.getId().toString());
                                activity.startActivity(intent);
                            }
                        });
                        break;
                    case READY_FOR_DOWNLOAD:
                        msgView.downloadIcon.setVisibility(View.VISIBLE);
                        // Tapping hides the icon and shows the spinner at once; the download
                        // callbacks then update the row.
                        msgView.downloadIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                downloadMessagePartImage(msgView, photoMessage);
                                msgView.downloadIcon.setVisibility(View.GONE);
                                msgView.progressBar.setVisibility(View.VISIBLE);
                            }
                        });
                        // Rows are reused, so the listener a previous message set on this
                        // ImageView must be cleared or a tap would open that message.
                        msgView.image.setOnClickListener(null);

                        loadImagePlaceholder(msgView, currentMsg);
                        loadMessageIndicator(msgView, currentMsg);
                        return;
                    case AWAITING_UPLOAD:
                    case UPLOADING:
                        msgView.downloadIcon.setVisibility(View.GONE);
                        msgView.progressBar.setVisibility(View.VISIBLE);
                        loadImageAsync(msgView, photoMessage, false);
                        msgView.image.setOnClickListener(null);
                        break;
                    case AWAITING_UPLOAD_BLOCKED:
                    case DOWNLOADING:
                    case AWAITING_DOWNLOAD_BLOCKED:
                    default:
                        msgView.downloadIcon.setVisibility(View.GONE);
                        msgView.progressBar.setVisibility(View.VISIBLE);
                        msgView.image.setOnClickListener(null);
                        loadImagePlaceholder(msgView, currentMsg);
                        loadMessageIndicator(msgView, currentMsg);
                        return;
                }
                break;
            case "json/gps":
                msgView.image.setImageDrawable(new ColorDrawable(Color.LTGRAY));
                msgView.image.setTag(currentMsg.getId());
                msgView.downloadIcon.setVisibility(View.GONE);
                msgView.progressBar.setVisibility(View.GONE);
                Type type = new TypeToken<Map<String, Double>>(){}.getType();
                // The first part's bytes are read as JSON mapping names to numbers, and the
                // latitude and longitude entries feed the static map.
                Map<String, Double> locationData = new Gson().fromJson(new String(currentMsg.getMessageParts().get(0).getData()), type);
                setStaticMap(msgView.image, locationData.get("latitude"), locationData.get("longitude"));

                break;
            // Unknown types fall through to here and show the first part's bytes as text, decoded
            // with the platform default charset.
            case "text/plain":
            default:
                text = currentMsg.getMessageParts().get(0);
                msgView.msg.setText(new String(text.getData()));
        }

        loadMessageIndicator(msgView, currentMsg);
    }

    /**
     * Only messages sent by the authenticated user have a readIndicator, so incoming rows skip
     * this. The other user's entry is found by matching each recipient identity's user id to that
     * user's numeric id. READ gives a blue double tick, DELIVERED a gray double tick, SENT a gray
     * check and PENDING a gray clock; no matching entry gives a gray check, and no other user
     * gives a gray clock.
     */
    private void loadMessageIndicator(final MessageView msgView, final Message currentMsg) {
        if (msgView.readIndicator != null) {
            if (mOtherUser != null) {
                Message.RecipientStatus recipientStatus = null;

                Map<Identity, Message.RecipientStatus> recipientStatusMap = currentMsg.getRecipientStatus();
                for (Identity identity : recipientStatusMap.keySet()) {
                    if (identity.getUserId().equals(mOtherUser.getUserNumericID())) {
                        recipientStatus = recipientStatusMap.get(identity);
                        break;
                    }
                }
                if (recipientStatus != null) {
                    switch (recipientStatus) {
                        case READ:
                            msgView.readIndicator.setImageResource(R.drawable.double_tick);
                            msgView.readIndicator.setColorFilter(ContextCompat.getColor(msgView.readIndicator.getContext(), R.color.whatsapp_blue));
                            break;
                        case DELIVERED:
                            msgView.readIndicator.setImageResource(R.drawable.double_tick);
                            msgView.readIndicator.setColorFilter(ContextCompat.getColor(msgView.readIndicator.getContext(), R.color.light_gray));
                            break;
                        case SENT:
                            msgView.readIndicator.setImageResource(R.drawable.check);
                            msgView.readIndicator.setColorFilter(ContextCompat.getColor(msgView.readIndicator.getContext(), R.color.light_gray));
                            break;
                        case PENDING:
                            msgView.readIndicator.setImageResource(R.drawable.clock_100);
                            msgView.readIndicator.setColorFilter(ContextCompat.getColor(msgView.readIndicator.getContext(), R.color.light_gray));
                            break;
                        // Any other status leaves whatever icon the reused row already had.
                        default:

                    }
                } else {
                    msgView.readIndicator.setImageResource(R.drawable.check);
                    msgView.readIndicator.setColorFilter(ContextCompat.getColor(msgView.readIndicator.getContext(), R.color.light_gray));
                }
            } else {
                msgView.readIndicator.setImageResource(R.drawable.clock_100);
                msgView.readIndicator.setColorFilter(ContextCompat.getColor(msgView.readIndicator.getContext(), R.color.light_gray));

            }
        }
    }

    /**
     * With three or more parts, part 2 is the thumbnail; it is decoded and blurred only once its
     * transfer is complete, otherwise the light gray drawable set earlier stays. With fewer parts
     * the image becomes solid light gray.
     */
    private void loadImagePlaceholder(final MessageView msgView, Message currentMsg) {
        if (currentMsg.getMessageParts().size() > 2) {
            MessagePart placeholder = currentMsg.getMessageParts().get(2);
            Log.d(TAG, "Thumbnail size: " + (placeholder.getSize() / 1024d) + " kb");
            if (placeholder.getTransferStatus() == MessagePart.TransferStatus.COMPLETE) {
                loadImageAsync(msgView, placeholder, true);
            }
        } else {
            msgView.image.setImageResource(R.color.light_gray);
        }
    }

    // Decodes (and optionally blurs) the image off the UI thread, then shows it
    private void loadImageAsync(final MessageView msgView, final MessagePart photoMessage, final boolean blurred) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    byte[] imageBytes = photoMessage.getData();
                    // The bytes go to BitmapLoader with 600 by 600 as the target size, and the
                    // blur, when asked for, uses radius 2.
                    bitmap = BitmapLoader.INSTANCE.decodeSampledBitmapFromArrayBytes(imageBytes, 600, 600);
                    if (blurred) {
                        bitmap = BlurUtils.blurRenderScript(activity, bitmap, 2);
                    }
                    final Bitmap finalImage = bitmap;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // By now the ImageView may have been rebound to another message, so
                            // the bitmap is applied only if the tag still holds this part's
                            // message id.
                            if (photoMessage.getMessage().getId().equals(msgView.image.getTag())) {
                                msgView.image.setImageBitmap(finalImage);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any failure while reading, decoding or blurring is only logged, and the
                    // image keeps its placeholder.
                    e.printStackTrace();
                }

            }
        });
        thread.start();
    }

    /**
     * On start, the thumbnail and progress bar are shown. On completion, the full image loads and
     * tapping opens the viewer. On error, the progress bar is hidden and the download icon shown
     * again so the download can be retried.
     */
    private void downloadMessagePartImage(final MessageView msgView, final MessagePart photoMessage) {
        // Every view change in these callbacks is posted through runOnUiThread.
        photoMessage.download(new LayerProgressListener() {
            @Override
            public void onProgressStart(MessagePart part, Operation operation) {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            msgView.downloadIcon.setVisibility(View.GONE);
                            msgView.progressBar.setVisibility(View.VISIBLE);
                            msgView.image.setOnClickListener(null);
                            loadImagePlaceholder(msgView, photoMessage.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onProgressUpdate(MessagePart part, Operation operation, long progress) {
                // The cast to float comes before the division so it is not integer division, e.g.
                // 512000 of 1024000 bytes logs 50.0%; a size of zero gives Infinity or NaN in the
                // log rather than an exception.
                float value = (float) progress / part.getSize() * 100;
                Log.d(TAG, "Download update:" + value + "%");
            }

            @Override
            public void onProgressComplete(MessagePart part, Operation operation) {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Same tag check as in loadImageAsync: a row now showing another
                            // message is left alone.
                            if (!photoMessage.getMessage().getId().equals(msgView.image.getTag())) {
                                return;
                            }
                            msgView.downloadIcon.setVisibility(View.GONE);
                            msgView.progressBar.setVisibility(View.GONE);
                            loadImageAsync(msgView, photoMessage, false);
                            msgView.image.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(activity, ChatImageViewerActivity.class);
                                    intent.putExtra("messageId", photoMessage.getMessage().getId().toString());
                                    activity.startActivity(intent);
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onProgressError(MessagePart part, Operation operation, Throwable e) {
                Log.e(TAG, "Download error", e);
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On error the download icon comes back, and its listener set in
                            // loadMessageData still starts a new download when tapped.
                            if (!photoMessage.getMessage().getId().equals(msgView.image.getTag())) {
                                return;
                            }
                            msgView.progressBar.setVisibility(View.GONE);
                            msgView.downloadIcon.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
    }

    /**
     * Chooses the image or text sub-layout, then the "you" views for messages from others and the
     * "me" views for the authenticated user's messages. A new MessageView is built on every bind,
     * so the views are looked up each time, and fields that do not apply stay null; readIndicator
     * is set only on the "me" side. Incoming messages not yet READ for the authenticated user are
     * marked read here, so showing a row reports it read.
     */
    @NonNull
    private MessageView getMessageView(View view, Message currentMsg) {
        String type = currentMsg.getMessageParts().get(0).getMimeType();
        Log.d(TAG, type);
        MessageView msgView = new MessageView();

        Identity me = LayerClientWrapper.INSTANCE.getLayerClient().getAuthenticatedUser();

        switch (type) {
            case "image/jpeg":
            case "json/gps":
                view.findViewById(R.id.message_relative_layout).setVisibility(View.GONE);
                view.findViewById(R.id.image_relative_layout).setVisibility(View.VISIBLE);
                if (isMessageSentToMe(currentMsg)) {
                    if (!Message.RecipientStatus.READ.equals(currentMsg.getRecipientStatus(me))) {
                        currentMsg.markAsRead();
                        Log.d(TAG, "Marked Read:" + new String(currentMsg.getMessageParts().get(0).getData()));
                    }
                    msgView.image = (ImageView) view.findViewById(R.id.image_you);
                    msgView.downloadIcon = (ImageView) view.findViewById(R.id.image_download_you);
                    msgView.time = (TextView) view.findViewById(R.id.image_you_time);
                    msgView.progressBar = (ProgressBar) view.findViewById(R.id.image_progress_bar_you);
                    view.findViewById(R.id.image_you_layout).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.image_me_layout).setVisibility(View.GONE);
                } else {
                    msgView.image = (ImageView) view.findViewById(R.id.image_me);
                    msgView.downloadIcon = (ImageView) view.findViewById(R.id.image_download_me);
                    msgView.time = (TextView) view.findViewById(R.id.image_me_time);
                    msgView.progressBar = (ProgressBar) view.findViewById(R.id.image_progress_bar_me);
                    view.findViewById(R.id.image_you_layout).setVisibility(View.GONE);
                    view.findViewById(R.id.image_me_layout).setVisibility(View.VISIBLE);
                    msgView.readIndicator = (ImageView) view.findViewById(R.id.image_me_read_indicator);
                }
                break;
            case "text/plain":
            default:
                view.findViewById(R.id.image_relative_layout).setVisibility(View.GONE);
                view.findViewById(R.id.message_relative_layout).setVisibility(View.VISIBLE);
                if (isMessageSentToMe(currentMsg)) {
                    if (!Message.RecipientStatus.READ.equals(currentMsg.getRecipientStatus(me))) {
                        currentMsg.markAsRead();
                        Log.d(TAG, "Marked Read:" + new String(currentMsg.getMessageParts().get(0).getData()));
                    }
                    msgView.msg = (TextView) view.findViewById(R.id.message_you_text);
                    msgView.time = (TextView) view.findViewById(R.id.message_you_time);
                    view.findViewById(R.id.message_me_layout).setVisibility(View.GONE);
                    view.findViewById(R.id.message_you_layout).setVisibility(View.VISIBLE);

                } else {
                    msgView.msg = (TextView) view.findViewById(R.id.message_me_text);
                    msgView.time = (TextView) view.findViewById(R.id.message_me_time);
                    msgView.readIndicator = (ImageView) view.findViewById(R.id.message_me_read_indicator);
                    view.findViewById(R.id.message_you_layout).setVisibility(View.GONE);
                    view.findViewById(R.id.message_me_layout).setVisibility(View.VISIBLE);
                }
                break;
        }
        return msgView;
    }

    /**
     * True only when there is a sender with a user id and it is not the authenticated identity; a
     * message with no sender, or a sender with a null user id, is drawn on the "me" side.
     */
    private boolean isMessageSentToMe(Message currentMsg) {
        Identity me = LayerClientWrapper.INSTANCE.getLayerClient().getAuthenticatedUser();
        return currentMsg.getSender() != null && currentMsg.getSender().getUserId() != null && !(currentMsg.getSender().equals(me));
    }

    private void showDate(View view, Date current, SimpleDateFormat format1) {
        String weekDay = format1.format(current);
        TextView dateTextView = (TextView) view.findViewById(R.id.message_date);
        dateTextView.setVisibility(View.VISIBLE);
        dateTextView.setText(weekDay);
    }

    private void setStaticMap(ImageView imageView, final Double latitude, final Double longitude) {
        // Builds a 600 by 400 map image at zoom 18 and scale 2, centered on the point with a red
        // marker at the same point; %7C is the URL-encoded "|" that separates the marker style
        // from its location.
        String url = RalmetoUrls.INSTANCE.getStaticMapsBaseUrl() + "maps/api/staticmap?center="
                + latitude + "," + longitude
                + "&zoom=18&size="
                + 600
                + "x"
                + 400 + "&sensor=false&scale=2&markers=color:red%7C"
                + latitude + "," + longitude;
        Log.d(TAG, url);
        // The image loads asynchronously into the view.
        ImageLoader.getInstance().displayImage(url, imageView);

        // Tapping opens GoogleMapActivity with the coordinates passed as strings and the marker
        // flag set.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent( activity, GoogleMapActivity.class );
                intent.putExtra( "title", "" );
                intent.putExtra( "lat", String.valueOf(latitude) );
                intent.putExtra( "long", String.valueOf(longitude) );
                intent.putExtra(  "marker", true  );
                activity.startActivity( intent );
            }
        });
    }

    /**
     * Points mMessages at the caller's list and refills the superclass list from it, so both show
     * the new messages before the rows are redrawn.
     */
    public void setMessages(List<Message> messages) {
        mMessages = messages;
        clear();
        addAll(messages);
        notifyDataSetChanged();
    }

    /**
     * Does not redraw; the new user takes effect when rows are next bound.
     */
    public void setOtherUser (User user) {
        this.mOtherUser = user;
    }

    /**
     * Holds the views one bind fills; which fields are set depends on the message type and side,
     * as chosen in getMessageView.
     */
    public static class MessageView {
        protected TextView msg;
        protected ImageView image;
        protected TextView time;
        protected ProgressBar progressBar;
        protected ImageView downloadIcon;
        public ImageView readIndicator;
    }

}
