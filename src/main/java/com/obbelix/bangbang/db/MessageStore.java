package com.obbelix.bangbang.db;

import android.content.Context;

import com.obbelix.bangbang.comm.model.MessageBean;

import java.util.List;

/**
 * The signed-in user's messages (comments and notifications) as the message screens read them;
 * they are kept by {@link MessageDBHelper}.
 */
public class MessageStore {
    public static final int TYPE_COMMENT = MessageDBHelper.COMMENT_FLAG;
    public static final int TYPE_NOTIFICATION = MessageDBHelper.NOTIFICATION_FLAG;
    private static final MessageStore instance = new MessageStore();

    public static MessageStore getInstance() {
        return instance;
    }

    /** The messages of a type, the latest first. */
    public List<MessageBean> getMessages(int type) {
        return MessageDBHelper.getInstance().getCommentorNotification(type);
    }

    public List<MessageBean> queryMessages(int type) {
        return getMessages(type);
    }

    public int getUnreadCommentCount() {
        return MessageDBHelper.getInstance().getCommentRedCount();
    }

    public void deleteMessage(Context context, String messageId) {
        MessageDBHelper.getInstance().delete(messageId);
    }
}
