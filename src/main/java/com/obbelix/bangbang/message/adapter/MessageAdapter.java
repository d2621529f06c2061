/*
 * Binds a list of MessageBean to rows of the message_item layout for a list view. A recycled row
 * is reused when one is given. Each row is filled with a title, the content, a formatted time and
 * an unread marker. getTitle and isUnread are the hooks that subclasses override, and the base
 * class keeps the marker hidden. The list is stored as passed, so its owner must call
 * notifyDataSetChanged after changing it.
 */
package com.obbelix.bangbang.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.model.MessageBean;
import com.obbelix.comm.DateFormatter;

import java.util.List;

/**
 * The notifications of the message centre: title, content and time (push times are in seconds)
 * of each, newest first as the list holds them.
 */
public class MessageAdapter extends BaseAdapter {

    protected final Context context;
    private final List<MessageBean> messages;

    public MessageAdapter(Context context, List<MessageBean> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public MessageBean getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id does not stay with a message when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.message_item, parent, false);
        }
        // The time shown below is createTime in seconds multiplied by 1000L, done in long
        // arithmetic, so 1500000000 becomes 1500000000000 milliseconds without int overflow.
        MessageBean message = getItem(position);
        ((TextView) convertView.findViewById(R.id.message_item_title)).setText(getTitle(message));
        ((TextView) convertView.findViewById(R.id.message_item_content)).setText(message.getContent());
        ((TextView) convertView.findViewById(R.id.message_item_time)).setText(
                DateFormatter.formatDateTime(context, message.getCreateTime() * 1000L));
        // Both visibilities are set each time, so a recycled row never keeps the previous
        // message's marker; GONE also frees the marker's space.
        convertView.findViewById(R.id.message_item_unread).setVisibility(isUnread(message) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    protected String getTitle(MessageBean message) {
        return message.getTitle();
    }

    protected boolean isUnread(MessageBean message) {
        return false;
    }
}
