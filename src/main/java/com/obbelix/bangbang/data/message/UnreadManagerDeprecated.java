package com.obbelix.bangbang.data.message;

import com.obbelix.bangbang.db.dao.NoticeManager;

/**
 * The unread count under the name that the older settings tab uses: {@link NoticeManager}.
 */
public class UnreadManagerDeprecated extends NoticeManager {
}
