/*
 * Binds pushed Message objects into recycled rows: title, content, a formatted local time and,
 * once a skin name is set, the skin's title and content colours fetched from SkinManager. Each
 * bound row is passed to AnimListHelper with its position for its entry animation. setSkinName is
 * what loads the colours, so rows bound before it is called keep the layout's colours.
 */
package com.obbelix.bangbang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.animlist.AnimListHelper;
import com.obbelix.bangbang.push.Message;
import com.obbelix.bangbang.skin.SkinManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The rows of the message list: title, text and time of each pushed message, in the colours of
 * the current skin; new rows slide in.
 */
public class MessageAdapter extends BaseAdapter {

    private final Context context;
    private final AnimListHelper animHelper;
    private final List<Message> messages;
    /**
     * Formats in the device's default time zone and locale, with a four-digit year, two-digit
     * month and day, and 24-hour time to the minute.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private String skinName;
    private int titleColor;
    private int contentColor;

    public MessageAdapter(Context context, AnimListHelper animHelper, List<Message> messages) {
        this.context = context;
        this.animHelper = animHelper;
        this.messages = messages;
    }

    /** Takes the text colours of this skin when it isn't the one the rows already use. */
    public void setSkinName(String skinName) {
        // A null name is ignored, and the same name again skips both re-reading the colours and
        // the refresh.
        if (skinName == null || skinName.equals(this.skinName)) {
            return;
        }
        this.skinName = skinName;
        SkinManager skinManager = SkinManager.getInstance(context);
        titleColor = skinManager.getColor("te_text_title_1");
        contentColor = skinManager.getColor("te_text_segment_1");
        // Rebinds the visible rows so they pick up the new colours.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_message_item, parent, false);
        }
        Message message = messages.get(position);
        TextView title = (TextView) convertView.findViewById(R.id.message_item_title);
        TextView content = (TextView) convertView.findViewById(R.id.message_item_content);
        TextView time = (TextView) convertView.findViewById(R.id.message_item_time);
        title.setText(message.getTitle());
        content.setText(message.getContent());
        // Push times are in seconds.
        time.setText(timeFormat.format(new Date(message.getCreateTime() * 1000L)));
        // Once a skin exists, the colours are set on every bind, so recycled rows take the current
        // colours; before that, the layout's colours stand.
        if (skinName != null) {
            title.setTextColor(titleColor);
            content.setTextColor(contentColor);
        }
        animHelper.animate(convertView, position);
        return convertView;
    }
}
