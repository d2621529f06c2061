/*
 * Hosts the message list of one chat conversation inside a pull-to-refresh list. Style attributes
 * read at construction choose the avatar, nickname and bubble drawables; setConversation then gets
 * or creates the SDK conversation and builds a KefuMessageAdapter with those settings. Refresh and
 * listener calls are forwarded to that adapter and do nothing before setConversation has run,
 * while getMessage requires it.
 */
package com.obbelix.bangbang.kefu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.obbelix.bangbang.AppStyleables;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.kefu.adapter.KefuMessageAdapter;
import com.obbelix.bangbang.kefu.manager.KefuChatManager;
import com.obbelix.bangbang.kefu.widget.row.ChatRowProvider;
import com.obbelix.comm.ToastUtils;

public class KefuChatMessageList extends RelativeLayout {
    protected Context context;
    /**
     * Mapped to an SDK conversation type through KefuChatManager.getConversationType.
     */
    protected int chatType;
    protected String conversationId;
    protected EMConversation conversation;
    protected KefuMessageAdapter adapter;
    protected ListView listView;
    protected PullToRefreshListView refreshableList;
    protected boolean showUserNick;
    protected boolean showAvatar;

    /**
     * 左端聊天框背景
     */
    protected Drawable leftBubble;
    /**
     * 右端聊天框背景
     */
    protected Drawable rightBubble;

    /**
     * Without attributes readAttributes is skipped, so showAvatar and showUserNick stay false and
     * both bubbles stay null.
     */
    public KefuChatMessageList(Context context) {
        super(context);
        initView(context);
    }

    public KefuChatMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initView(context);
    }

    /**
     * The style argument is not used; construction goes through the two-argument constructor.
     */
    public KefuChatMessageList(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    private void initView(Context context) {
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.kefu_list_chat_message, this);
        refreshableList = (PullToRefreshListView) findViewById(R.id.kefu_chat_list);
        // Rows go into the inner ListView that the pull-to-refresh wrapper holds; the adapter and
        // the footer are set on that ListView.
        listView = refreshableList.getRefreshableView();

        // An empty 50dp footer leaves blank space below the last message.
        LinearLayout footerLayout = new LinearLayout(context);
        footerLayout.setLayoutParams(
                new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ToastUtils.dipToPx(context, 50.0F)));
        listView.addFooterView(footerLayout);
    }

    public void refresh() {
        if (null != adapter) {
            adapter.refresh();
        }
    }

    public void refreshItem(int position) {
        if (null != adapter) {
            adapter.refreshItem(position);
        }
    }

    protected void readAttributes(Context context, AttributeSet attrs) {
        // Attribute indices are 0 left bubble, 1 right bubble, 2 show avatar (true when absent)
        // and 3 show nickname (false when absent); the array is not read after recycle.
        TypedArray t = context.obtainStyledAttributes(attrs, AppStyleables.LiveStyleable.KefuChatMessageList);
        showAvatar = t.getBoolean(2, true);
        leftBubble = t.getDrawable(0);
        rightBubble = t.getDrawable(1);
        showUserNick = t.getBoolean(3, false);
        t.recycle();
    }

    public void setConversation(String conversationId, int chatType, ChatRowProvider rowProvider) {
        this.chatType = chatType;
        this.conversationId = conversationId;
        // The true argument creates the conversation when it does not exist yet, so the first chat
        // with a user also gets one.
        conversation = EMClient.getInstance().chatManager().getConversation(conversationId,
                KefuChatManager.getConversationType(chatType), true);

        // The adapter copies the display settings at this point, so a later setShowUserNick only
        // changes the field and reaches the adapter on the next setConversation.
        adapter = new KefuMessageAdapter(context, conversationId, chatType, listView);
        adapter.setShowAvatar(showAvatar);
        adapter.setShowUserNick(showUserNick);
        adapter.setLeftBubble(leftBubble);
        adapter.setRightBubble(rightBubble);
        adapter.setChatRowProvider(rowProvider);
        listView.setAdapter(adapter);

        notifyDataChanged();
    }

    /**
     * Needs setConversation to have run, because before that the adapter is null.
     */
    public EMMessage getMessage(int position) {
        return adapter.getMessage(position);
    }

    public void notifyDataChanged() {
        if (null != adapter) {
            adapter.notifyDataChanged();
        }
    }

    public ListView getListView() {
        return listView;
    }

    public PullToRefreshListView getPullToRefreshListView() {
        return refreshableList;
    }

    public void setCustomChatRowProvider(ChatRowProvider customChatRowProvider) {
        if (null != adapter) {
            adapter.setChatRowProvider(customChatRowProvider);
        }
    }

    public void setItemClickListener(MessageItemListener itemClickListener) {
        if (null != adapter) {
            adapter.setItemClickListener(itemClickListener);
        }
    }

    public void setShowUserNick(boolean showNick) {
        this.showUserNick = showNick;
    }

    /**
     * Events raised by message rows, passed on through the adapter given in setItemClickListener.
     */
    public interface MessageItemListener {
        void onBubbleLongClick(View view, EMMessage message);

        void onResendClick(EMMessage message);

        void onEvaluationClick(EMMessage message, int level);

        void onUserAvatarClick(String username);

        void onMenuItemClick(String content, String menuid);

        boolean onBubbleClick(EMMessage message);
    }
}
