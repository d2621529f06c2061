package com.obbelix.bangbang.kefu.widget.row;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;

/**
 * An order card ("msgtype"."order"): its title, order title, price and description.
 */
public class OrderChatRow extends KefuChatRow {

    public OrderChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onSetUpView() {
        super.onSetUpView();
        showCard("order");
    }
}
