/*
 * Backs a chat ListView with the messages of one conversation obtained from the chat client.
 * Messages are copied into the list only when refresh runs, so the adapter shows nothing until a
 * refresh method is called, and later arrivals show only after another call. The four plain row
 * kinds take view types 0 to 3, and provider kind k, counted from 1, takes 3 + k. getView reuses a
 * recycled row, or else asks the provider or builds a plain KefuChatRow, then binds it with the
 * shared display settings.
 */
package com.obbelix.bangbang.kefu.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.obbelix.bangbang.kefu.manager.KefuChatManager;
import com.obbelix.bangbang.kefu.widget.KefuChatMessageList;
import com.obbelix.bangbang.kefu.widget.row.ChatRowProvider;
import com.obbelix.bangbang.kefu.widget.row.KefuChatRow;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one conversation, oldest first. Plain rows come in four kinds (text or image,
 * sent or received); the page's row provider adds its own kinds after them.
 */
public class KefuMessageAdapter extends BaseAdapter {

    /**
     * Plain kinds: text sent 0, text received 1, image sent 2, image received 3.
     */
    private static final int PLAIN_ROW_TYPES = 4;

    private final Context context;
    private final EMConversation conversation;
    private final ListView listView;
    /**
     * Empty until the first refresh, so getCount is 0 before then.
     */
    private List<EMMessage> messages = new ArrayList<EMMessage>();
    private ChatRowProvider chatRowProvider;
    private KefuChatMessageList.MessageItemListener itemClickListener;
    private boolean showAvatar;
    private boolean showUserNick;
    private Drawable leftBubble;
    private Drawable rightBubble;

    public KefuMessageAdapter(Context context, String conversationId, int chatType, ListView listView) {
        this.context = context;
        this.listView = listView;
        conversation = EMClient.getInstance().chatManager().getConversation(conversationId,
                KefuChatManager.getConversationType(chatType), true);
    }

    /** Reads the conversation again and redraws the list where it stands. */
    public void refresh() {
        messages = conversation.getAllMessages();
        notifyDataSetChanged();
    }

    /** Redraws the list and shows the message at position. */
    public void refreshItem(int position) {
        refresh();
        listView.setSelection(position);
    }

    /** Redraws the list after messages came or went, showing the newest. */
    public void notifyDataChanged() {
        refresh();
        // Skips the selection on an empty conversation, where size - 1 would be -1.
        if (messages.size() > 0) {
            listView.setSelection(messages.size() - 1);
        }
    }

    public EMMessage getMessage(int position) {
        return messages.get(position);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public EMMessage getItem(int position) {
        return getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed every value getItemViewType returns; with a provider of 2 kinds it is 6 and
        // the highest type is 5.
        return PLAIN_ROW_TYPES + (chatRowProvider == null ? 0 : chatRowProvider.getChatRowTypeCount());
    }

    @Override
    public int getItemViewType(int position) {
        EMMessage message = getMessage(position);
        int custom = chatRowProvider == null ? 0 : chatRowProvider.getChatRowType(message);
        if (custom > 0) {
            // Provider kinds start at 1, and 0 means none; provider kind 2 becomes 4 + 2 - 1 = 5.
            return PLAIN_ROW_TYPES + custom - 1;
        }
        // Any type other than IMAGE counts as the text kind; a received image gives 2 + 1 = 3.
        return (message.getType() == EMMessage.Type.IMAGE ? 2 : 0)
                + (message.direct() == EMMessage.Direct.RECEIVE ? 1 : 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EMMessage message = getMessage(position);
        // ListView hands back a recycled row of the same view type, so rows of one kind are reused
        // only for that kind.
        KefuChatRow row = (KefuChatRow) convertView;
        if (row == null && chatRowProvider != null && chatRowProvider.getChatRowType(message) > 0) {
            row = chatRowProvider.getChatRow(message, position, this);
        }
        // No recycled row and no provider kind falls back to the plain row.
        if (row == null) {
            row = new KefuChatRow(context, message, position, this);
        }
        // Binding runs for new and recycled rows alike, so each row gets the current listener,
        // avatar and nick flags, and the bubble for its direction.
        row.setUpView(message, position, itemClickListener, showAvatar, showUserNick,
                message.direct() == EMMessage.Direct.RECEIVE ? leftBubble : rightBubble);
        return row;
    }

    public void setChatRowProvider(ChatRowProvider chatRowProvider) {
        this.chatRowProvider = chatRowProvider;
    }

    public void setItemClickListener(KefuChatMessageList.MessageItemListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        // Redraws at once so rows already shown pick up the new listener; the other setters do not
        // redraw and take effect only on rows bound after them.
        notifyDataSetChanged();
    }

    public void setShowAvatar(boolean showAvatar) {
        this.showAvatar = showAvatar;
    }

    public void setShowUserNick(boolean showUserNick) {
        this.showUserNick = showUserNick;
    }

    public void setLeftBubble(Drawable leftBubble) {
        this.leftBubble = leftBubble;
    }

    public void setRightBubble(Drawable rightBubble) {
        this.rightBubble = rightBubble;
    }
}
