/*
 * Caches the views of one conversation row in a message list: the other user's photo and name, the
 * ad photo, an unread count, the last message text with its status icon, a date, and a menu icon.
 * Each is found by id once in the constructor, so binding a recycled row only sets content through
 * the getters.
 */
package com.ralmeto.adoosapp.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;

public class MessageThreadViewHolder extends RecyclerView.ViewHolder {
    private ImageView userPhoto, adPhoto;
    private TextView userName, unreadMessagesCountText, lastMessage, date;
    /**
     * Status icon for the last message and the row's menu icon; both are plain image views with no
     * listeners set here.
     */
    private ImageView lastMessageStatus, menuIcon;
    public MessageThreadViewHolder(View itemView) {
        super(itemView);
        userPhoto = (ImageView) itemView.findViewById(R.id.message_user_picture);
        adPhoto = (ImageView) itemView.findViewById(R.id.message_ad_picture);
        userName = (TextView) itemView.findViewById(R.id.message_user_name);
        unreadMessagesCountText = (TextView) itemView.findViewById(R.id.message_unread_count_text);
        lastMessage = (TextView) itemView.findViewById(R.id.message_last_message);
        lastMessageStatus = (ImageView) itemView.findViewById(R.id.message_last_message_status);
        date = (TextView) itemView.findViewById(R.id.message_date);
        menuIcon = (ImageView) itemView.findViewById(R.id.menu_icon);
    }

    public ImageView getUserPhoto() {
        return userPhoto;
    }

    public ImageView getAdPhoto() {
        return adPhoto;
    }

    public TextView getUserName() {
        return userName;
    }

    public TextView getUnreadMessagesCountText() {
        return unreadMessagesCountText;
    }

    public TextView getLastMessage() {
        return lastMessage;
    }

    public TextView getDate() {
        return date;
    }

    public ImageView getLastMessageStatus() {
        return lastMessageStatus;
    }

    public ImageView getMenuIcon() {
        return menuIcon;
    }
}
