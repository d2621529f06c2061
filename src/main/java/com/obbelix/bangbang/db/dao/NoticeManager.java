package com.obbelix.bangbang.db.dao;

import com.obbelix.bangbang.db.MessageDBHelper;

/**
 * Counts the signed-in user's unread comments, for the red points of the main tabs.
 */
public class NoticeManager {
    private static final NoticeManager instance = new NoticeManager();

    public static NoticeManager getInstance() {
        return instance;
    }

    public int getUnreadCount() {
        return MessageDBHelper.getInstance().getCountByNotRead();
    }
}
