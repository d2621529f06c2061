// Stand-in for Hyphenate chat's conversation: its messages in memory, ordered by time.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EMConversation {

    public enum EMConversationType {
        Chat, GroupChat, ChatRoom
    }

    private final String id;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();

    EMConversation(String id) {
        this.id = id;
    }

    public String conversationId() {
        return id;
    }

    /** Stores the message in time order; a message already stored under its id is replaced. */
    public synchronized void insertMessage(EMMessage message) {
        messages.remove(find(message.getMsgId()));
        messages.add(message);
        Collections.sort(messages, new Comparator<EMMessage>() {
            @Override
            public int compare(EMMessage a, EMMessage b) {
                return a.getMsgTime() < b.getMsgTime() ? -1 : a.getMsgTime() > b.getMsgTime() ? 1 : 0;
            }
        });
    }

    public synchronized void removeMessage(String msgId) {
        messages.remove(find(msgId));
    }

    synchronized EMMessage find(String msgId) {
        for (EMMessage message : messages) {
            if (message.getMsgId().equals(msgId)) {
                return message;
            }
        }
        return null;
    }

    /** A copy, so callers may remove messages while they walk it. */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(messages);
    }

    public synchronized int getAllMsgCount() {
        return messages.size();
    }

    /** Messages carry no unread state here. */
    public void markAllMessagesAsRead() {
    }

    /** Every message is already in memory, so the store has none older to load. */
    public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        return new ArrayList<EMMessage>();
    }
}
