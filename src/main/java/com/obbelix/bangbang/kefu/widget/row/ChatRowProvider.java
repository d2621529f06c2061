package com.obbelix.bangbang.kefu.widget.row;

import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;

/**
 * The chat page's own kinds of rows: their number, the kind of a message (0 for a plain text or
 * image message, else 1 to the count) and the row for a message of such a kind.
 */
public interface ChatRowProvider {

    int getChatRowTypeCount();

    int getChatRowType(EMMessage message);

    KefuChatRow getChatRow(EMMessage message, int position, BaseAdapter adapter);
}
