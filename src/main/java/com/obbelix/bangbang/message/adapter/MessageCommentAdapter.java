package com.obbelix.bangbang.message.adapter;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.obbelix.bangbang.comm.model.MessageBean;

import java.util.List;

/**
 * The comments of the message centre: who wrote (the "fromUser"."nickName" of the message's
 * data, else its title), what and when; an unread comment is marked.
 */
public class MessageCommentAdapter extends MessageAdapter {

    public MessageCommentAdapter(Context context, List<MessageBean> messages) {
        super(context, messages);
    }

    @Override
    protected String getTitle(MessageBean message) {
        if (message.getExtData() instanceof JSONObject) {
            JSONObject from = ((JSONObject) message.getExtData()).getJSONObject("fromUser");
            if (from != null && from.getString("nickName") != null) {
                return from.getString("nickName");
            }
        }
        return message.getTitle();
    }

    @Override
    protected boolean isUnread(MessageBean message) {
        return message.getStatus() == 0;
    }
}
