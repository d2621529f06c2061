// Stand-in for Hyphenate chat's manager: conversations in memory on this machine; a sent message is
// stored in its conversation as sent, since no server carries it further.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

    private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
    /**
     * These listeners are stored but never called, since no message ever arrives; the SDK calls
     * them for incoming messages.
     */
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();

    EMChatManager() {
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** Conversations are kept in memory only, so there is nothing to load. */
    public void loadAllConversations() {
    }

    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type,
                                                       boolean createIfNotExists) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null && createIfNotExists) {
            conversation = new EMConversation(id);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    public synchronized boolean deleteConversation(String id, boolean deleteMessages) {
        return conversations.remove(id) != null;
    }

    /**
     * Sending succeeds at once on the calling thread, where the SDK sends in the background and
     * may report an error.
     */
    public void sendMessage(EMMessage message) {
        EMConversation conversation = getConversation(message.getTo(), EMConversation.EMConversationType.Chat, true);
        if (message.getFrom() == null) {
            message.setFrom(EMClient.getInstance().getCurrentUser());
        }
        conversation.insertMessage(message);
        message.setStatus(EMMessage.Status.SUCCESS);
        if (message.callback != null) {
            message.callback.onSuccess();
        }
    }

    public void ackMessageRead(String id, String msgId) {
        EMConversation conversation = getConversation(id, EMConversation.EMConversationType.Chat, false);
        EMMessage message = conversation == null ? null : conversation.find(msgId);
        if (message != null) {
            message.acked = true;
        }
    }
}
