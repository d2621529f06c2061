package com.obbelix.bangbang.db.dao;

import com.obbelix.bangbang.db.MessageDBHelper;

/**
 * Unread notices of the signed-in user, counted from the message store.
 */
public class NoticeManager {

    private static final NoticeManager INSTANCE = new NoticeManager();

    public static NoticeManager getInstance() {
        return INSTANCE;
    }

    public int getUnreadCount() {
        return MessageDBHelper.getInstance().getCountByNotRead();
    }
}
