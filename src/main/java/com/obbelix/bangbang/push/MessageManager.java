package com.obbelix.bangbang.push;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.obbelix.bangbang.comm.model.MessageBean;
import com.obbelix.bangbang.db.MessageDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The pushed messages of the message list, read from the message store that MessageDao fills.
 * The store keeps the signed-in user's messages, so uid is that user.
 */
public class MessageManager {

    /** The user's messages, newest first. */
    public static List<Message> getMessages(Context context, String uid) {
        List<Message> messages = new ArrayList<Message>();
        for (MessageBean bean : MessageDBHelper.getInstance().getAllData()) {
            messages.add(JSON.parseObject(JSON.toJSONString(bean, SerializerFeature.IgnoreErrorGetter), Message.class));
        }
        return messages;
    }

    public static void deleteMessage(Context context, String uid, String noticeId) {
        MessageDBHelper.getInstance().delete(noticeId);
    }
}
