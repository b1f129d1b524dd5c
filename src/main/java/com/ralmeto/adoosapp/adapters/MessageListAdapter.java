package com.ralmeto.adoosapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.LayerChatActivity;
import com.ralmeto.adoosapp.models.MessageThread;
import com.ralmeto.adoosapp.models.User;
import com.ralmeto.adoosapp.sync.RalmetoJsonObjectRequest;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.HTTPRequester;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.BadgeUtils;
import com.ralmeto.adoosapp.utils.ColorGenerator;
import com.ralmeto.adoosapp.utils.LayerClientWrapper;
import com.ralmeto.adoosapp.utils.LetterAvatar;
import com.ralmeto.adoosapp.viewholders.MessageThreadViewHolder;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.Identity;
import com.layer.sdk.messaging.Message;
import com.layer.sdk.query.CompoundPredicate;
import com.layer.sdk.query.Predicate;
import com.layer.sdk.query.Query;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

/**
 * Lists conversation threads. A long-press toggles selection and drives a contextual action mode.
 * A tap opens the chat unless some thread is already selected.
 */
public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<MessageThread> messageList;
    protected Context currentContext;
    private Animation animation1;//animation before flip change
    private Animation animation2;//animation after flip change
    private ImageView ivFlip;

    private boolean isActionModeShowing;
    private int checkedCount = 0;
    private ActionMode mMode;
    private boolean showItemTitle;

    private User loginManagerUser;


    public MessageListAdapter(Context context, List<MessageThread> messageList, boolean showItemTitle) {
        currentContext = context;
        this.messageList = messageList;

        animation1 = AnimationUtils.loadAnimation(currentContext, R.anim.to_middle_message_icon);
        animation2 = AnimationUtils.loadAnimation(currentContext, R.anim.from_middle_message_icon);

        this.isActionModeShowing = false;

        this.showItemTitle = showItemTitle;

        loginManagerUser = RalmetoLoginManager.INSTANCE.getUser();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new MessageThreadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final MessageThread currentMessage = messageList.get(position);

        MessageThreadViewHolder messageThreadViewlHolder = (MessageThreadViewHolder) holder;

        // The user may not be logged in when the adapter is built, so it is fetched again on bind.
        if (loginManagerUser == null) {
            loginManagerUser = RalmetoLoginManager.INSTANCE.getUser();
        }

        User selectedUser;
        // Shows the other party. userTo is used unless its ID matches the logged-in user's numeric
        // or string ID, in which case userFrom is used.
        if (currentMessage.getUserTo() != null && !loginManagerUser.getUserNumericID().equals(currentMessage.getUserTo().getUserID()) && !loginManagerUser.getUserID().equals(currentMessage.getUserTo().getUserID())) {
            selectedUser = currentMessage.getUserTo();
        } else {
            selectedUser = currentMessage.getUserFrom();
        }

        if (showItemTitle) {
            messageThreadViewlHolder.getUserName().setText(currentMessage.getItem().getTitle());
        } else {
            if (selectedUser != null && selectedUser.getName() != null) {
                messageThreadViewlHolder.getUserName().setText(lengthCheck(selectedUser.getName(), currentContext.getResources().getInteger(R.integer.message_user_name_max_characters)));
            } else {
                messageThreadViewlHolder.getUserName().setText("*Unknown*");
            }
        }

        messageThreadViewlHolder.getLastMessage().setText(currentMessage.getBodyLastMessage());

        Message.RecipientStatus lastMessageStatus = currentMessage.getRecipientStatus();
        ImageView lastMessageStatusImageView = messageThreadViewlHolder.getLastMessageStatus();

        Conversation conversation = currentMessage.getConversation();
        Message lastMessage = null;

        if (conversation != null) {
            lastMessage = conversation.getLastMessage();
        }

        Identity user = LayerClientWrapper.INSTANCE.getLayerClient().getAuthenticatedUser();

        // Display message status if available
        if (lastMessageStatus != null && lastMessage != null && lastMessage.getSender() != null && lastMessage.getSender().equals(user)) {
            lastMessageStatusImageView.setVisibility(View.VISIBLE);

            switch (lastMessageStatus) {
                case READ:
                    lastMessageStatusImageView.setImageResource(R.drawable.double_tick);
                    lastMessageStatusImageView.setColorFilter(ContextCompat.getColor(lastMessageStatusImageView.getContext(), R.color.whatsapp_blue));
                    break;
                case DELIVERED:
                    lastMessageStatusImageView.setImageResource(R.drawable.double_tick);
                    lastMessageStatusImageView.setColorFilter(ContextCompat.getColor(lastMessageStatusImageView.getContext(), R.color.light_gray));
                    break;
                case SENT:
                    lastMessageStatusImageView.setImageResource(R.drawable.check);
                    lastMessageStatusImageView.setColorFilter(ContextCompat.getColor(lastMessageStatusImageView.getContext(), R.color.light_gray));
                    break;
                case PENDING:
                    lastMessageStatusImageView.setImageResource(R.drawable.clock_100);
                    lastMessageStatusImageView.setColorFilter(ContextCompat.getColor(lastMessageStatusImageView.getContext(), R.color.light_gray));
                    break;
            }
        } else {
            lastMessageStatusImageView.setVisibility(View.GONE);
        }

        Date date = new Date(currentMessage.getDateLastResponse());
        PrettyTime p = new PrettyTime();
        String formattedDate = p.format(date);
        messageThreadViewlHolder.getDate().setText(formattedDate);

        // The position is stored as a string tag and parsed back by the click listeners. It must
        // be refreshed on every bind, or the listeners will act on the wrong thread.
        messageThreadViewlHolder.itemView.setTag(position + "");
        messageThreadViewlHolder.itemView.setOnLongClickListener(getLongClickListener(messageThreadViewlHolder.getUserPhoto()));
        messageThreadViewlHolder.itemView.setOnClickListener(getClickListener(messageThreadViewlHolder.getUserPhoto()));

        //show a red date and a "N unread messages" icon if the message is new (unseen by the user).
        int unreadMessagesCount = currentMessage.getUnreadMessagesCount();
        if (unreadMessagesCount > 0) {
            messageThreadViewlHolder.itemView.findViewById(R.id.message_unread_count_frame).setVisibility(View.VISIBLE);
            messageThreadViewlHolder.getDate().setTextColor(ContextCompat.getColor(currentContext, R.color.red));
            messageThreadViewlHolder.getUnreadMessagesCountText().setText(String.valueOf(unreadMessagesCount));
        } else {
            messageThreadViewlHolder.itemView.findViewById(R.id.message_unread_count_frame).setVisibility(View.GONE);
            messageThreadViewlHolder.getDate().setTextColor(ContextCompat.getColor(currentContext, R.color.dark_gray));
        }

        // Assumes every thread has an item.
        if (currentMessage.getItem().getPhotoUrl() != null) {
            Log.d("msgimg", "original: " + currentMessage.getItem().getPhotoUrl());

            // Rewrites every "-3.jpg" or "-4.jpg" to "-2.jpg". For example, "photo-4.jpg" becomes
            // "photo-2.jpg".
            String imageUrl = currentMessage.getItem().getPhotoUrl().replaceAll("\\-[3-4]\\.jpg", "-2.jpg");
            Log.d("msgimg", "post: " + imageUrl);

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .showImageOnLoading(R.drawable.placeholder_img)
                    .build();

            // An OutOfMemoryError from a large image is caught so binding can continue.
            try {
                ImageLoader.getInstance().displayImage(imageUrl, messageThreadViewlHolder.getAdPhoto(), options);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        // Both branches set the background because recycled views keep the previous row's color.
        if (messageList.get(position).isChecked()) {
            messageThreadViewlHolder.itemView.setBackgroundColor(Color.LTGRAY);
        } else {
            messageThreadViewlHolder.itemView.setBackgroundColor(Color.WHITE);
        }

        if (selectedUser != null && selectedUser.getName() != null) {
            selectedUser.loadUserImage(messageThreadViewlHolder.getUserPhoto());
        } else {
            // With no known user name, the photo shows a "?" letter avatar in the primary color.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .showImageOnLoading(new LetterAvatar(currentContext, ContextCompat.getColor(currentContext, R.color.ralmeto_primary), "?", 25))
                    .build();
            ImageLoader.getInstance().displayImage(null, messageThreadViewlHolder.getUserPhoto(), options);
        }

        final View menuButton = messageThreadViewlHolder.getMenuIcon();
        if (menuButton != null) {
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popupMenu = new PopupMenu(currentContext, menuButton);
                    popupMenu.getMenuInflater().inflate(R.menu.menu_my_offers_item, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.action_delete:
                                    delete(currentMessage);
                                    break;
                            }
                            return true;
                        }
                    });

                    popupMenu.show();
                }
            });
        }
    }

    /**
     * Lowers the launcher badge by the conversation's unread state, then deletes the conversation
     * in Layer for all participants and sends a DELETE to the API.
     */
    private void delete(MessageThread messageThread) {
        Query customQuery = Query.builder(Conversation.class)
                .predicate(new CompoundPredicate(CompoundPredicate.Type.AND,
                        new Predicate(Conversation.Property.ID, Predicate.Operator.EQUAL_TO, messageThread.getConversation().getId()),
                        new Predicate(Conversation.Property.HAS_UNREAD_MESSAGES, Predicate.Operator.EQUAL_TO, true)))
                .build();

        // The COUNT query returns one Long at index 0. It counts conversations matching a single
        // ID, so the badge drops by 0 or 1.
        long unreadConversationsFromDeletedConversation = (Long) LayerClientWrapper.INSTANCE.getLayerClient().executeQuery(customQuery, Query.ResultType.COUNT).get(0);

        BadgeUtils.increaseCountBy(-(int) unreadConversationsFromDeletedConversation);
        ShortcutBadger.applyCount(currentContext, BadgeUtils.getCount());
        requestMessageDeletionFromLayer(messageThread.getConversation().getId().toString());
        requestMessageDeletionFromAPI(messageThread.getMessageId());

        notifyDataSetChanged();
    }

    /**
     * Deletes the first conversation whose ID matches the given value. If none is found, it only
     * logs.
     */
    private void requestMessageDeletionFromLayer(final String layerMessageID) {
        Query query = Query.builder(Conversation.class)
                .predicate(new Predicate(Conversation.Property.ID, Predicate.Operator.EQUAL_TO, layerMessageID))
                .build();
        List items = LayerClientWrapper.INSTANCE.getLayerClient().executeQuery(query, Query.ResultType.OBJECTS);
        if (items != null && items.size() > 0) {
            Conversation conversation = (Conversation) items.get(0);
            Log.d("LayerChatAct", "Deleted: " + conversation.getId().toString());
            conversation.delete(LayerClient.DeletionMode.ALL_PARTICIPANTS);
        } else {
            Log.e("LayerChatAct", "Conversation: " + layerMessageID + " Not found");
        }
    }

    /**
     * Asynchronous. Success and failure are only logged, and nothing waits for the result.
     */
    private void requestMessageDeletionFromAPI(final String apiMessageID) {
        RalmetoJsonObjectRequest jsObjectRequest = new RalmetoJsonObjectRequest(
                Request.Method.DELETE,
                RalmetoUrls.INSTANCE.getConversationUrl(apiMessageID),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(MessagesSelectionActionMode.class.getSimpleName(), "Se borró el mensaje " + apiMessageID);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(MessagesSelectionActionMode.class.getSimpleName(), "Error: " + error.getMessage());
                Log.e(MessagesSelectionActionMode.class.getSimpleName(), "No se pudo borrar el mensaje " + apiMessageID);
            }
        });
        HTTPRequester.INSTANCE.addToRequestQueue(jsObjectRequest);
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    public void setList(List<MessageThread> messageList) {
        this.messageList = messageList;
        notifyDataSetChanged();
    }

    private View.OnLongClickListener getLongClickListener(final View photo) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int position = Integer.parseInt(view.getTag().toString());

                MessageThread currentMessage = messageList.get(position);

                // Toggle first, because setCount reads the new checked state.
                currentMessage.setIsChecked(!currentMessage.isChecked());

                if (currentMessage.isChecked() == true) {
                    view.setBackgroundColor(Color.LTGRAY);
                } else {
                    view.setBackgroundColor(Color.WHITE);
                }

                setCount(currentMessage);
                setActionMode();

                return true;
            }
        };
    }

    private View.OnClickListener getClickListener(final ImageView photo) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While any thread is selected, a tap toggles selection like a long-press instead
                // of opening the chat.
                if (checkedCount == 0) {
                    Intent i = getIntent(view);
                    currentContext.startActivity(i);
                } else {
                    getLongClickListener(photo).onLongClick(view);
                }
            }
        };
    }


    /**
     * Clears the thread's unread count locally before the chat is opened.
     */
    protected Intent getIntent(View view) {
        Intent i = new Intent(currentContext, LayerChatActivity.class);
        MessageThread messageThread = messageList.get(Integer.parseInt(view.getTag().toString()));
        messageThread.setUnreadMessagesCount(0);
        notifyDataSetChanged();
        i.putExtra("conversation_id", messageThread.getConversationId());
        return i;
    }

    /**
     * Cuts to maxLength characters and then adds "...". For example, "Christopher" with max 10
     * becomes "Christophe...".
     */
    private String lengthCheck(String str, int maxLength) {
        return (str.length() > maxLength) ? str.substring(0, maxLength) + "..." : str;
    }

    /**
     * Call after toggling. The count never goes below zero.
     */
    private void setCount(MessageThread messageThread) {
        if (messageThread.isChecked() == true) {
            checkedCount++;
        } else if (checkedCount != 0) {
            checkedCount--;
        }
    }

    /**
     * Starts the action mode only when the first thread is selected, and finishes it when the
     * count returns to zero. The title shows the count.
     */
    private void setActionMode() {
        if (checkedCount > 0) {
            if (isActionModeShowing == false) {
                mMode = ((AppCompatActivity) currentContext).startSupportActionMode(new MessagesSelectionActionMode(currentContext, this));
                isActionModeShowing = true;
            }
        } else {
            finishActionMode();
        }
        if (mMode != null) {
            mMode.setTitle(Html.fromHtml("<font color='#000000'> " + String.valueOf(checkedCount) + " </font>"));
        }
    }

    /**
     * Flip effect. When the first animation ends, the icon is swapped and the second animation
     * starts. When the second ends, the checked state is toggled and the count updated.
     */
    @Deprecated
    private void setAnimListeners(final MessageThread curMail) {

        Animation.AnimationListener animListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (animation == animation1) {
                    if (curMail.isChecked() == true) {
                        User messageUser = curMail.getOtherUser(loginManagerUser);
                        if (messageUser != null && messageUser.getName() != null) {
                            DisplayImageOptions options = new DisplayImageOptions.Builder()
                                    .cacheInMemory(true)
                                    .showImageOnLoading(new LetterAvatar(currentContext, ColorGenerator.DEFAULT.getColor(messageUser.getUserID()), messageUser.getInitials(), 25))
                                    .build();
                            messageUser.loadUserImage(ivFlip);
                        } else {
                            DisplayImageOptions options = new DisplayImageOptions.Builder()
                                    .cacheInMemory(true)
                                    .showImageOnLoading(new LetterAvatar(currentContext, ContextCompat.getColor(currentContext, R.color.ralmeto_primary), "?", 25))
                                    .build();
                            ImageLoader.getInstance().displayImage(null, ivFlip, options);
                        }
                    } else {
                        ivFlip.setImageResource(R.drawable.checkmark100);
                    }

                    ivFlip.clearAnimation();
                    ivFlip.setAnimation(animation2);
                    ivFlip.startAnimation(animation2);
                } else {
                    curMail.setIsChecked(curMail.isChecked() ? false : true);//alterno el estado de checked cuando termino la animación.
                    setCount(curMail);
                    setActionMode();
                    notifyDataSetChanged();
                }
            }
        };

        animation1.setAnimationListener(animListener);
        animation2.setAnimationListener(animListener);
    }

    /**
     * The showing flag is cleared only when a mode exists.
     */
    public void finishActionMode() {
        if (mMode != null) {
            mMode.finish();
            isActionModeShowing = false;
        }
    }

    /**
     * Clears every selection and the count, but does not finish the action mode itself.
     */
    public void resetMessagesSelectionState() {
        checkedCount = 0;
        isActionModeShowing = false;

        for (MessageThread currentMessage : messageList) {
            currentMessage.setIsChecked(false);
        }

        notifyDataSetChanged();
    }

    public List<MessageThread> getMessagesList() {
        return messageList;
    }
}
