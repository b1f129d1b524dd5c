/*
 * Backs a ListView of newsfeed messages, drawing each row with the message subtitle, a relative
 * delivery time and a read indicator. The adapter keeps the list reference it is given, so the
 * replace and append methods and getNewsfeedMessageList all work on that same list.
 */
package com.ralmeto.adoosapp.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.leanplum.NewsfeedMessage;

import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

public class NewsfeedAdapter extends BaseAdapter {

    /**
     * Shared by reference with the constructor's caller; addNewsfeedMessages writes into it, so it
     * must be a mutable list.
     */
    private List<NewsfeedMessage> newsfeedMessageList;
    private Context context;

    public NewsfeedAdapter(Context context, List<NewsfeedMessage> newsfeedMessageList) {
        this.newsfeedMessageList = newsfeedMessageList;
        this.context = context;
    }

    /**
     * Replaces the displayed messages.
     * @param newsfeedMessageList New list of messages
     */
    public void setNewsfeedMessages(List<NewsfeedMessage> newsfeedMessageList) {
        // Invalidating before the swap tells attached views the old data is no longer valid;
        // notifyDataSetChanged after the swap makes them redraw from the new list.
        notifyDataSetInvalidated();
        this.newsfeedMessageList = newsfeedMessageList;
        notifyDataSetChanged();
    }

    public void addNewsfeedMessages(List<NewsfeedMessage> messages) {
        // Walks the batch from its end, so messages are appended in reverse: a batch [a, b, c]
        // lands as c, b, a after the existing entries.
        for (int i = messages.size()-1; i >= 0; i--) {
            this.newsfeedMessageList.add(messages.get(i));
        }
        notifyDataSetChanged();
    }

    public List<NewsfeedMessage> getNewsfeedMessageList() {
        return newsfeedMessageList;
    }

    @Override
    public int getCount() {
        return newsfeedMessageList.size();
    }

    @Override
    public NewsfeedMessage getItem(int position) {
        return newsfeedMessageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the row position, so it identifies a slot rather than a particular
        // message.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reuses a recycled row when the ListView offers one and inflates a new row only
        // otherwise.
        if(convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.newsfeed_message_row, parent, false);
        }

        TextView messageSubtitleView = (TextView) convertView.findViewById(R.id.newsfeed_message_subtitle);
        TextView messageTimestampView = (TextView) convertView.findViewById(R.id.newsfeed_message_timestamp);
        ImageView indicatorView = (ImageView) convertView.findViewById(R.id.newsfeed_message_indicator);

        NewsfeedMessage message = newsfeedMessageList.get(position);
        messageSubtitleView.setText(message.getSubtitle());
        // A new PrettyTime is built on every bind and formats the delivery timestamp relative to
        // the current time.
        PrettyTime prettyTime = new PrettyTime();
        messageTimestampView.setText(prettyTime.format(message.getDeliveryTimestamp()));

        if (message.isRead()) {
            indicatorView.setColorFilter(ContextCompat.getColor(context, R.color.lighter_gray));
        } else {
            // Clearing the filter is needed because a recycled row may still carry the gray tint
            // of a read message it showed before.
            indicatorView.clearColorFilter();
        }

        return convertView;
    }

}
