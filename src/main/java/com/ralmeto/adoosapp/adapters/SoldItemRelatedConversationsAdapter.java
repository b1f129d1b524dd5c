/*
 * Lists message threads as rows that show the other participant's name, the last message body and
 * an avatar, and passes a tap on a row to the hosting context. getView reuses or inflates a row,
 * then picks the other participant by comparing the thread's recipient with the logged-in user
 * from RalmetoLoginManager. It fills in a truncated name and the body, and loads the photo through
 * ImageLoader with a letter-avatar placeholder. The click callback casts the constructor's context
 * to HasSelectableConversation on every tap, so that context must implement it.
 */
package com.ralmeto.adoosapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.models.MessageThread;
import com.ralmeto.adoosapp.models.User;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.ColorGenerator;
import com.ralmeto.adoosapp.utils.LetterAvatar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SoldItemRelatedConversationsAdapter extends BaseAdapter {

    /**
     * Callback that the adapter's context must implement; it receives the other participant of a
     * tapped thread.
     */
    public interface HasSelectableConversation {

        public void onConversationSelected(User otherUser);
    }

    /**
     * Held by reference and read directly by getCount, getItem and getView, so changes to the
     * caller's list show after notifyDataSetChanged.
     */
    private List<MessageThread> messageThreads;
    /**
     * Used for inflation, resources and avatars, and as the target of the click callback.
     */
    private Context context;

    public SoldItemRelatedConversationsAdapter(Context context, List<MessageThread> messageThreads) {
        this.context = context;
        this.messageThreads = messageThreads;
    }

    @Override
    public int getCount() {
        return messageThreads.size();
    }

    @Override
    public Object getItem(int position) {
        return messageThreads.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        // Reuses a recycled row when one is given; otherwise it inflates one without attaching it,
        // so the list can attach it itself.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.conversation_item_sold_row, parent, false);
        } else {
            view = convertView;
        }
        ImageView otherUserPicurecImageView = (ImageView) view.findViewById(R.id.conversation_user_picture);
        TextView otherUserNameTextView = (TextView) view.findViewById(R.id.conversation_user_name);
        TextView messageTextView = (TextView) view.findViewById(R.id.conversation_last_message);
        MessageThread messageThread = messageThreads.get(position);
        // A user must be logged in, because this user's IDs are read below without a null check.
        final User loginManagerUser = RalmetoLoginManager.INSTANCE.getUser();
        final User otherUser;
        // The recipient counts as the other user only when it is set and its ID matches neither
        // the logged-in user's numeric ID nor their string ID; in every other case the sender is
        // used. For example, a thread whose recipient is the current user falls through to
        // getUserFrom.
        if (messageThread.getUserTo() != null && !loginManagerUser.getUserNumericID().equals(messageThread.getUserTo().getUserID()) && !loginManagerUser.getUserID().equals(messageThread.getUserTo().getUserID())) {
            otherUser = messageThread.getUserTo();
        } else {
            otherUser = messageThread.getUserFrom();
        }
        // A missing user or name shows a placeholder label instead of the name, which is truncated
        // to the length in the integer resource.
        if (otherUser != null && otherUser.getName() != null) {
            otherUserNameTextView.setText(lengthCheck(otherUser.getName(), context.getResources().getInteger(R.integer.message_user_name_max_characters)));
        } else {
            otherUserNameTextView.setText("*Unknown*");
        }
        messageTextView.setText(messageThread.getBodyLastMessage());
        // The placeholder is a letter avatar with the user's initials, colored by their ID; the
        // photo then loads from the user's URL and is cached in memory.
        if (otherUser != null && otherUser.getName() != null) {
            final DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .showImageOnLoading(new LetterAvatar(context, ColorGenerator.DEFAULT.getColor(otherUser.getUserID()), otherUser.getInitials(), 25))
                    .build();

            ImageLoader.getInstance().displayImage(otherUser.getPhotoUrl(), otherUserPicurecImageView, options);
        } else {
            // Without a name, the fallback is a "?" avatar in the primary theme color.
            final DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .showImageOnLoading(new LetterAvatar(context, context.getResources().getColor(R.color.theme_primary), "?", 25))
                    .build();
            ImageLoader.getInstance().displayImage(null, otherUserPicurecImageView, options);
        }
        // The listener is set on every bind so a recycled row reports its current position. The
        // other user is resolved again through getOtherUser rather than reusing otherUser, and the
        // cast throws ClassCastException if the context lacks the interface.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HasSelectableConversation) context).onConversationSelected(messageThreads.get(position).getOtherUser(loginManagerUser));
            }
        });
        return view;
    }

    /**
     * A string longer than maxLength is cut to maxLength characters plus "..."; for example,
     * "Alexandrina" with maxLength 6 becomes "Alexan...". A string of maxLength characters or
     * fewer comes back unchanged, and a null string throws.
     */
    private String lengthCheck(String stringToBeCastrated, int maxLength) {
        String finalString = stringToBeCastrated;
        if (stringToBeCastrated.length() > maxLength) {
            finalString = stringToBeCastrated.substring(0, maxLength) + "...";
        }
        return finalString;
    }
}
