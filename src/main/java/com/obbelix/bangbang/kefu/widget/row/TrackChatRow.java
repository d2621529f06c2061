package com.obbelix.bangbang.kefu.widget.row;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;

/**
 * A track card ("msgtype"."track"), the item the user looked at: its title, price and
 * description.
 */
public class TrackChatRow extends KefuChatRow {

    public TrackChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onSetUpView() {
        super.onSetUpView();
        showCard("track");
    }
}
