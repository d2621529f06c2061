/*
 * Customer-service chat page built on the Hyphenate chat SDK. It reads userId and selfId from its
 * arguments, loads a page of the stored conversation, may insert a local welcome message, and
 * binds a message list whose custom rows come from ChatItemFactory. Text, menu choices, images,
 * resends and evaluation replies all go out through EMClient and record lastMsgTime. Incoming
 * messages arrive through MessageListener, and reinsertMessages shifts their times so they sort
 * after the last sent one. The static nested listeners hold the page through weak or soft
 * references, and one Handler runs delayed image sends and pull-down reloads until onDestroy
 * clears it.
 */
package com.obbelix.bangbang.kefu.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.comm.views.CommObbelixDialog;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.bangbang.kefu.manager.KefuChatManager;
import com.obbelix.bangbang.kefu.widget.IKefuInputListener;
import com.obbelix.bangbang.kefu.widget.KefuChatInputView;
import com.obbelix.bangbang.kefu.widget.KefuChatMessageList;
import com.obbelix.bangbang.kefu.widget.row.ChatRowProvider;
import com.obbelix.bangbang.kefu.widget.row.EvaluationChatRow;
import com.obbelix.bangbang.kefu.widget.row.KefuChatRow;
import com.obbelix.bangbang.kefu.widget.row.OrderChatRow;
import com.obbelix.bangbang.kefu.widget.row.RobotMenuChatRow;
import com.obbelix.bangbang.kefu.widget.row.TrackChatRow;
import com.obbelix.bangbang.comm.model.PhotoBean;
import com.obbelix.comm.AppContextHolder;
import com.obbelix.comm.ScreenUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

/**
 * 客服聊天界面
 */
public class KefuChatFragment extends BaseTitleBarFragment {

    /**
     * 聊天常量
     */
    private static final int REQUEST_CHOOSE_PHOTO = 1;

    /**
     * Id of the open conversation, read from the "userId" argument and replaced by
     * onFragmentDataReset; incoming messages are matched against it to decide whether the list
     * refreshes.
     */
    String userId;
    /**
     * Passed to KefuChatManager.getConversationType on every conversation lookup in this page;
     * nothing here changes it.
     */
    int chatType = 1;
    KefuChatMessageList messageList;
    PullToRefreshListView refreshListView;
    ListView listView;
    boolean loading;
    private KefuChatInputView inputView;
    private Bundle args;
    private PopupWindow popupWindow;
    private String selfId;
    private InputMethodManager inputMethodManager;
    /**
     * Set at the end of initList; sendMessage and onAckReceived check it before touching
     * messageList, so sends made before the list is bound still go out without a refresh.
     */
    private boolean initialized;

    boolean haveMoreData = true;

    //每次分页加载的消息数量
    int pageSize = 20;

    /**
     * Time of the last message this page sent or resent, or of the message an evaluation replied
     * to; -1 until then, which keeps reinsertMessages from shifting anything.
     */
    private long lastMsgTime = -1;
    /**
     * Time of the last message in the most recent received batch, after any shift; -1 until
     * something arrives, and sendMessage moves outgoing times past it.
     */
    private long latestMsgTime = -1;
    private Handler handler;
    private MessageItemCallback messageItemCallback;

    /**
     * The handler and the three listeners are built once here, so onDestroy removes the same
     * listener instance that onCreate added.
     */
    public KefuChatFragment() {
        handler = new Handler();
        messageItemCallback = new MessageItemCallback(this);
        messageListener = new MessageListener(this);
    }

    /**
     * 消息长按弹出窗口
     */
    @SuppressWarnings("deprecation")
    private void showPopup(final View view, final EMMessage message) {
        // A long press while a popup is already showing only closes it; a new popup needs another
        // long press.
        if (popupWindow != null && popupWindow.isShowing()) {
            dismissPopup();
        } else {
            View popView = View.inflate(getPageContext(),
                    R.layout.comp_detail_popup, null);
            TextView tv = (TextView) popView.findViewById(R.id.comp_save_clip);
            tv.setText(getString(R.string.kefu_popup_copy));
            //复制
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast holds because the copy item is hidden for every non-text message
                    // below, so only text messages can reach this click.
                    EMTextMessageBody body = (EMTextMessageBody) message.getBody();
                    ClipboardManager clipboard = (ClipboardManager) getPageContext()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(body.getMessage());
                    dismissPopup();
                }
            });
            TextView tvdelete = (TextView) popView.findViewById(R.id.comp_copy_clip);
            tvdelete.setText(getString(R.string.kefu_popup_delete));
            tvdelete.setVisibility(View.VISIBLE);
            //删除
            tvdelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPopup();
                    // Removal goes through the open conversation, and the refresh makes the list
                    // re-read it so the row disappears.
                    removeMessage(message, userId, chatType);
                    messageList.refresh();
                }
            });
            View divider = popView.findViewById(R.id.comp_essay_popup_divider);
            divider.setBackgroundColor(getResources().getColor(R.color.button_text_normal_1));
            // Non-text messages lose both the copy item and the divider, leaving delete as the
            // only choice.
            if (message.getType() == EMMessage.Type.TXT) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
                tv.setVisibility(View.GONE);
            }
            // Measuring with zero specs (UNSPECIFIED) gives the popup's natural size, which both
            // sizes the window and places it.
            popView.measure(0, 0);
            popupWindow = new PopupWindow(popView, popView.getMeasuredWidth(),
                    popView.getMeasuredHeight());
            int location[] = new int[2];
            view.getLocationInWindow(location);
            popupWindow.setAnimationStyle(R.style.AnimationPopup);
            // 解决气泡过大顶出屏幕
            int y = (int) (location[1] - popView.getMeasuredHeight() + 8 * ScreenUtils.getDensity(getPageContext()));
            Rect rect = new Rect();
            if (getActivity() != null) {
                getActivity().getWindow().getDecorView()
                        .getWindowVisibleDisplayFrame(rect);
                // Clamps to the top of the visible frame; with the frame top at 60px, a computed y
                // of 20 becomes 60, so a tall popup over a bubble near the top stays on screen.
                if (y < rect.top) {
                    y = rect.top;
                }
                // Gravity 0 makes x and y absolute window coordinates; x centres the popup
                // horizontally on the screen, not on the bubble. Nothing is shown once the page is
                // detached.
                popupWindow.showAtLocation(view, 0,
                        ScreenUtils.getScreenWidth(getPageContext()) / 2 - popView.getMeasuredWidth() / 2, y);
            }
        }
    }

    //评价
    private void sendEnquiry(final EMMessage message, int choice, String giveMassage) {
        // Builds the reply from the original's "weichat" attribute: the rating goes into ctrlArgs
        // as "summary", the comment as "detail", and ctrlType becomes "enquiry". Any JSON or SDK
        // exception is swallowed and nothing is sent.
        try {
            JSONObject jsonObject = message.getJSONObjectAttribute("weichat");
            JSONObject ctrlArgs = jsonObject.getJSONObject("ctrlArgs");
            EMMessage eMMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
            ctrlArgs.put("summary", String.valueOf(choice));
            ctrlArgs.put("detail", giveMassage);
            jsonObject.put("ctrlType", "enquiry");
            eMMessage.setAttribute("weichat", jsonObject);
            eMMessage.setReceipt(message.getFrom());
            eMMessage.addBody(new EMTextMessageBody(""));
            EMConversation conversation = EMClient.getInstance().chatManager()
                    .getConversation(userId, KefuChatManager.getConversationType(chatType), true);
            // When the send succeeds, SendCallback removes the evaluation prompt and stores the
            // reply again, marked as finished.
            eMMessage.setMessageStatusCallback(new SendCallback(eMMessage, message, conversation, userId, chatType, this));
            // Takes the evaluated message's time, not the reply's, as the reference that
            // reinsertMessages compares against.
            lastMsgTime = message.getMsgTime();
            EMClient.getInstance().chatManager().sendMessage(eMMessage);
        } catch (Exception e) {
        }

    }


    /**
     * 处理评价提示需要隐藏的操作
     */
    private void handleEvaluations(List<EMMessage> messages) {
        // Drops every evaluation prompt from its sender's conversation, so earlier prompts are not
        // shown again when the page loads.
        for (EMMessage msg : messages) {
            if (KefuChatManager.getInstance().isEvaluationMessage(msg)) {
                removeMessage(msg, msg.getFrom(), chatType);
            }
        }
    }

    /**
     * 加载会话
     */
    private void loadConversation() {
        // Messages are topped up and cleaned of evaluation prompts before the welcome is inserted,
        // so the welcome itself is never affected by that cleanup.
        loadMessages(true);
        EMConversation conversation = EMClient.getInstance().chatManager()
                .getConversation(userId, KefuChatManager.getConversationType(chatType), true);
        if (args != null) {
            int id = args.getInt("notification_id");
            // getInt returns 0 when the key is absent, so every open without a notification id
            // adds a welcome. It is only inserted locally, as a successful message from the
            // conversation to selfId, and never passed to sendMessage.
            if (id == 0) {
                EMMessage message = EMMessage
                        .createReceiveMessage(EMMessage.Type.TXT);
                message.setFrom(conversation.conversationId());
                message.setReceipt(selfId);
                message.setStatus(EMMessage.Status.SUCCESS);
                message.addBody(new EMTextMessageBody(getString(R.string.kefu_welcome)));
                conversation.insertMessage(message);
            }
        }
    }

    /**
     * Static so SendCallback can call it without the page; passing true to getConversation creates
     * the conversation when it does not exist yet.
     */
    private static void removeMessage(EMMessage msg, String from, int chatType) {
        EMClient.getInstance().chatManager().getConversation(from,
                KefuChatManager.getConversationType(chatType), true).removeMessage(msg.getMsgId());

    }

    /**
     * 新到的消息早于最后发送的消息时，把它们的时间移到最后发送的消息之后，
     * 保证排在列表末尾。
     */
    private void reinsertMessages(List<EMMessage> messages) {
        // Only the first message's time is compared. With lastMsgTime 1000 and a batch at 990 and
        // 995, the offset is 11, giving 1001 and 1006, so the gap between messages is kept. A
        // batch at or after lastMsgTime is left unchanged.
        if (messages == null || messages.isEmpty()) {
        } else {
            long firstMsgTimeInLoadedMessages = messages.get(0).getMsgTime();
            if (lastMsgTime > firstMsgTimeInLoadedMessages) {
                long offset = (lastMsgTime - firstMsgTimeInLoadedMessages) + 1;
                for (EMMessage message : messages) {
                    // The stored copy is removed from the conversation keyed by its sender before
                    // its time changes, then reinserted into that same conversation, so the stored
                    // position follows the new time.
                    removeMessage(message, message.getFrom(), chatType);
                    message.setMsgTime(message.getMsgTime() + offset);
                    EMClient.getInstance().chatManager().getConversation(message.getFrom(),
                            KefuChatManager.getConversationType(chatType), true)
                            .insertMessage(message);
                }
            }
        }
    }

    /**
     * Tops the in-memory messages up to pageSize from the database, optionally removing evaluation
     * prompts. Callers read the messages again through the conversation, not through a return
     * value.
     */
    private void loadMessages(boolean handleEvaluation) {
        EMClient.getInstance().chatManager().getConversation(userId, KefuChatManager.getConversationType(chatType), true);
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(
                userId, KefuChatManager.getConversationType(chatType), true);
        if (conversation != null) {
            List<EMMessage> messages = conversation.getAllMessages();
            conversation.markAllMessagesAsRead();
            // A null list counts as zero messages, which makes msgId null below so the load starts
            // from the newest stored message.
            int messageCount = messages != null ? messages.size() : 0;

            // Loads only when more are stored and fewer than a page are in memory; e.g. 5 in
            // memory and 50 stored loads 15 older than the first in-memory id, while 20 in memory
            // loads nothing.
            if (messageCount < conversation.getAllMsgCount() && messageCount < pageSize) {
                String msgId = null;
                if (messages != null && messages.size() > 0) {
                    msgId = messages.get(0).getMsgId();
                }
                conversation.loadMoreMsgFromDB(msgId, pageSize - messageCount);
            }
            //load again
            messages = conversation.getAllMessages();
            if (handleEvaluation) {
                handleEvaluations(messages);
            }
        }
    }

    private void onMessagesReceived(List<EMMessage> messages) {
        // Times are shifted before the loop, so latestMsgTime below records the shifted times.
        reinsertMessages(messages);
        for (EMMessage message : messages) {
            // Overwritten for each message, so after the loop it holds the last message's time in
            // the batch.
            latestMsgTime = message.getMsgTime();
            // Group and chat-room messages belong to the conversation named by the recipient;
            // one-to-one messages belong to the sender.
            String username = message.getChatType() == EMMessage.ChatType.GroupChat
                    || message.getChatType() == EMMessage.ChatType.ChatRoom
                    ? message.getTo() : message.getFrom();
            // 作为打开的kefu的消息到达
            if (username.equals(userId)) {
                // A message for the open conversation refreshes the list and notifies only when
                // the page is not resumed; messages for any other conversation always notify.
                messageList.notifyDataChanged();
                if (!isResumed()) {
                    KefuChatManager.getInstance().notifyNewMessage(getPageContext(), message);
                }
            } else {
                KefuChatManager.getInstance().notifyNewMessage(getPageContext(), message);
            }
        }
    }

    /**
     * 初始化消息列表
     */

    private void initList() {
        // ChatItemFactory supplies the order, menu, evaluation and track rows. initList runs again
        // from onFragmentDataReset, rebinding the list to the new userId.
        messageList.setConversation(userId, chatType, new ChatItemFactory());
        messageList.setItemClickListener(messageItemCallback);
        //点击聊天空白处
        messageList.getListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a touch-down closes the keyboard and popup; returning false leaves
                // scrolling and item clicks to the list.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        hideKeyboard();
                        dismissPopup();
                        break;
                }
                return false;
            }
        });
        initialized = true;
    }

    /**
     * 显示重新发送提示
     */
    private void showResendDialog(final EMMessage message) {
        // Builds a dialog only while attached: the left button just closes it, and the right
        // button resends the message and then closes it. Any long-press popup is closed as well.
        String title = getString(R.string.kefu_resend_title);
        String msg = getString(R.string.kefu_resend_message);
        if (getActivity() != null) {
            obbelixDialog = new CommObbelixDialog(getActivity(), title, msg, false);
            obbelixDialog.show();
            //取消
            obbelixDialog.setLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    obbelixDialog.dismiss();
                }
            });
            //重新发送
            obbelixDialog.setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resendMessage(message);
                    obbelixDialog.dismiss();
                }
            });
            dismissPopup();
        }

    }

    /**
     * Clearing the field lets showPopup build a fresh popup on the next long press.
     */
    final void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Skips when the window's soft input mode equals SOFT_INPUT_STATE_HIDDEN, and does nothing
     * without a focused view, because the window token comes from that view.
     */
    protected void hideKeyboard() {
        if (getActivity() != null) {
            if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                if (getActivity().getCurrentFocus() != null) {
                    inputMethodManager.hideSoftInputFromWindow(getActivity()
                            .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent intent) {
        // Only photo-picker results with an intent are handled; cancelled or other requests are
        // ignored.
        if (intent == null || requestCode != REQUEST_CHOOSE_PHOTO) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            List<PhotoBean> photoBeans = bundle
                    .getParcelableArrayList("selected_photos");
            for (int i = 0; photoBeans != null && i < photoBeans.size(); i++) {
                final PhotoBean photoBean = photoBeans.get(i);
                // Photo i is sent after i * 50 ms (0, 50, 100 ms…), so the images go out in picked
                // order. onDestroy drops any sends still pending.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendImage(photoBean.getOriginalPath());
                    }
                }, i * 50);
            }
        }
    }

    /**
     * 重新传入参数时刷新会话
     */
    @Override
    public void onFragmentDataReset(Bundle args) {
        // The old id is kept so evaluation cleanup runs only when the conversation actually
        // changes.
        String oldUserId = userId;
        userId = args.getString("userId");
        selfId = args.getString("selfId");
        //userId变更时才需要处理评价提示
        boolean checkEvaluations = !userId.equals(oldUserId);
        loadMessages(checkEvaluations);
        // Before onCreateView there is no list, so only the stored messages are prepared;
        // onActivityCreated binds them later.
        if (messageList != null) {
            initList();
            messageList.refresh();
        }
    }

    protected void sendMessage(EMMessage message) {
        if (message != null) {
            // Keeps outgoing messages after received ones: with latestMsgTime 2000, a message
            // stamped 1990 becomes 2001, and latestMsgTime advances to 2001, so the next shifted
            // send gets 2002. No shift happens before anything has been received.
            if (message.getMsgTime() < latestMsgTime) {
                if (latestMsgTime > 0) {
                    message.setMsgTime(++latestMsgTime);
                }
            }
            lastMsgTime = message.getMsgTime();
            EMClient.getInstance().chatManager().sendMessage(message);
            if (initialized) {
                messageList.notifyDataChanged();
            }
        }

    }

    protected void sendText(String content) {
        sendMessage(EMMessage.createTxtSendMessage(content, userId));
    }

    /**
     * A non-empty menuid adds {"choice":{"menuid":...}} as the "msgtype" attribute; a null or
     * empty one sends plain text. A JSON error leaves that attribute empty but still sends.
     */
    public void sendTextWithMenu(String content, String menuid) {
        EMMessage message = EMMessage.createTxtSendMessage(content, userId);
        if (!TextUtils.isEmpty(menuid)) {
            JSONObject msgtype = new JSONObject();
            try {
                JSONObject choice = new JSONObject();
                choice.put("menuid", menuid);
                msgtype.put("choice", choice);
            } catch (Exception e) {
            }
            message.setAttribute("msgtype", msgtype);
        }
        sendMessage(message);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the keyboard and popup, then the page, and consumes the event; other keys
        // are left to the caller.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hideKeyboard();
            dismissPopup();
            finishPage();
            return true;
        }
        return false;
    }

    @Override
    public void backListener(View view) {
        hideKeyboard();
        dismissPopup();
        finishPage();
    }

    /**
     * Resetting the status to CREATE lets the SDK send the same message again, with the same id
     * and time.
     */
    public void resendMessage(EMMessage message) {
        message.setStatus(EMMessage.Status.CREATE);
        lastMsgTime = message.getMsgTime();
        EMClient.getInstance().chatManager().sendMessage(message);
        messageList.refresh();
    }

    protected void sendImage(String path) {
        EMMessage message = EMMessage.createImageSendMessage(path, false, userId);
        sendMessage(message);
    }

    @Override
    protected String getPageCode() {
        return null;
    }


    /**
     * For images, passes a file uri when the local file exists, and otherwise passes the remote
     * url, secret and local path to the large-image page. Non-image messages do nothing. It
     * returns false in every case.
     */
    public boolean openImage(EMMessage message) {

        if (message.getType() == EMMessage.Type.IMAGE) {
            //图片
            EMImageMessageBody body = (EMImageMessageBody) message.getBody();
            Bundle args = new Bundle();
            File file = new File(body.getLocalUrl());
            if (file.exists()) {
                Uri uri = Uri.fromFile(file);
                args.putParcelable("uri", uri);
            } else {
                args.putString("secret", body.getSecret());
                args.putString("remotepath", body.getRemoteUrl());
                args.putString("localUrl", body.getLocalUrl());
            }
            //发送已读回执
            if (message != null
                    && message.direct() == EMMessage.Direct.RECEIVE
                    && !message.isAcked()
                    && message.getChatType() == EMMessage.ChatType.Chat) {

                try {
                    EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            hideKeyboard();
            openPage(KefuShowBigImageFragment.class.getSimpleName(), args,
                    CoreAnim.slide, true);
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Requires arguments, since getString is called on them directly. loadConversation runs
        // before initList, so the first bind already sees the topped-up messages and the welcome.
        super.onActivityCreated(savedInstanceState);
        // 解析参数
        args = getArguments();
        userId = args.getString("userId");
        selfId = args.getString("selfId");

        loadConversation();
        initList();
        initTitleBar();

        titleBar.setObbelixTitleBarListener(this);
        //界面控制
        inputView.setInputListener(new IKefuInputListener() {
            @Override
            public void sendText(String content) {
                KefuChatFragment.this.sendText(content);
            }

            @Override
            public void sendImage(String pic) {
                KefuChatFragment.this.sendImage(pic);
            }

        });
        refreshListView.setOnRefreshListener(new RefreshListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // hideKeyboard uses the input manager fetched here. The listener is added here and removed
        // in onDestroy, so received messages are handled even before the view exists.
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) getPageContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (getActivity() != null) {
            // Keeps the keyboard closed when the page first appears.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // messageList, refreshListView, listView and inputView are all set here; onActivityCreated
        // uses them, so this must run first.
        rootView = inflater.inflate(R.layout.kefu_fragment_chat, container, false);
        messageList = (KefuChatMessageList) rootView.findViewById(R.id.kefu_chat_message_list);
        refreshListView = messageList.getPullToRefreshListView();
        listView = messageList.getListView();
        inputView = (KefuChatInputView) rootView.findViewById(R.id.kefu_chat_input);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Pending delayed image sends and reloads are dropped before the listener is removed, so
        // none of them runs against a destroyed page.
        handler.removeCallbacksAndMessages(null);
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Assigned in the constructor, so it already exists when onCreate registers it.
     */
    private MessageListener messageListener;

    /**
     * Delivery and read acknowledgments only redraw the list so message status marks update; the
     * message list itself is not used.
     */
    private void onAckReceived(List<EMMessage> messages) {
        if (initialized) {
            messageList.refresh();
        }
    }

    private void scheduleRefresh() {
        // After 600 ms, loads up to pageSize messages older than the oldest one in memory, but
        // only when more are stored. Then the usual top-up and evaluation cleanup run, the list is
        // refreshed, and the pull indicator ends.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EMConversation conversation = EMClient.getInstance().chatManager().getConversation(
                        userId, KefuChatManager.getConversationType(chatType), true);
                List<EMMessage> messages = conversation.getAllMessages();
                // An empty conversation skips the older load; loadMessages then starts from the
                // newest stored message.
                if (messages != null && !messages.isEmpty()
                        && messages.size() < conversation.getAllMsgCount()) {
                    conversation.loadMoreMsgFromDB(messages.get(0).getMsgId(), pageSize);
                }
                loadMessages(true);
                messageList.refresh();
                refreshListView.onRefreshComplete();
            }
        }, 600);
    }

    /**
     * 评价消息发送回调
     */
    private static final class SendCallback implements EMCallBack {

        SoftReference<KefuChatFragment> fragmentRef;
        EMMessage replyMessage, originalMessage;
        EMConversation conversation;
        String conversationId;
        int chatType;

        SendCallback(EMMessage replyMessage, EMMessage originalMessage,
                     EMConversation conversation, String conversationId, int chatType, KefuChatFragment fragment) {
            fragmentRef = new SoftReference<KefuChatFragment>(fragment);
            this.replyMessage = replyMessage;
            this.originalMessage = originalMessage;
            this.conversation = conversation;
            this.conversationId = conversationId;
            this.chatType = chatType;
        }

        @Override
        public void onSuccess() {
            KefuChatFragment.removeMessage(originalMessage, conversationId, chatType);
            // The flag is set, then the reply is removed and inserted again, so the stored copy
            // carries it.
            replyMessage.setAttribute("attr_evaluation_finish", true);
            KefuChatFragment.removeMessage(replyMessage, replyMessage.getFrom(), chatType);
            conversation.insertMessage(replyMessage);
            KefuChatFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.messageList.refresh();
            }
        }

        @Override
        public void onError(int code, String error) {
        }

        @Override
        public void onProgress(int progress, String desc) {
        }

    }

    /**
     * A pull down schedules the delayed reload; a pull up does nothing. The page is held weakly.
     */
    private static final class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

        private final WeakReference<KefuChatFragment> fragmentRef;

        public RefreshListener(KefuChatFragment fragment) {
            fragmentRef = new WeakReference<KefuChatFragment>(fragment);
        }

        private boolean isFragmentAlive() {
            return fragmentRef != null && fragmentRef.get() != null;
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            if (isFragmentAlive()) {
                fragmentRef.get().scheduleRefresh();
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        }

    }

    /**
     * Forwards each list item event to the page while it is still referenced. Avatar clicks only
     * close the popup, and bubble clicks open images and always return false.
     */
    private static final class MessageItemCallback implements KefuChatMessageList.MessageItemListener {

        private final WeakReference<KefuChatFragment> fragmentRef;

        public MessageItemCallback(KefuChatFragment fragment) {
            fragmentRef = new WeakReference<KefuChatFragment>(fragment);
        }

        private boolean isFragmentAlive() {
            return fragmentRef != null && fragmentRef.get() != null;
        }

        @Override
        public void onBubbleLongClick(View view, EMMessage message) {
            if (isFragmentAlive()) {
                fragmentRef.get().showPopup(view, message);
            }
        }

        @Override
        public void onResendClick(EMMessage message) {
            if (isFragmentAlive()) {
                fragmentRef.get().showResendDialog(message);
            }
        }

        @Override
        public void onEvaluationClick(EMMessage msg, int level) {
            if (isFragmentAlive()) {
                fragmentRef.get().sendEnquiry(msg, level, "");
            }
        }

        @Override
        public void onUserAvatarClick(String username) {
            if (isFragmentAlive()) {
                fragmentRef.get().dismissPopup();
            }
        }

        @Override
        public void onMenuItemClick(String content, String menuid) {
            if (isFragmentAlive()) {
                fragmentRef.get().sendTextWithMenu(content, menuid);
            }

        }

        @Override
        public boolean onBubbleClick(EMMessage message) {
            if (isFragmentAlive()) {
                fragmentRef.get().openImage(message);
                fragmentRef.get().dismissPopup();
            }
            return false;
        }

    }

    /**
     * Assigns each custom kind an even code when received and an odd one when sent: order 2/1,
     * robot menu 4/3, evaluation 6/5, track 8/7. Anything else gets 0.
     */
    private static final class ChatItemFactory implements ChatRowProvider {

        @Override
        public int getChatRowTypeCount() {
            return 8;
        }

        @SuppressWarnings("deprecation")
        @Override
        public int getChatRowType(EMMessage message) {
            // Both methods test the kinds in the same order (menu, evaluation, order, track), so a
            // message's type code and row class agree when it matches more than one.
            if (message.getType() == EMMessage.Type.TXT) {
                if (KefuChatManager.getInstance().isRobotMenuMessage(message)) {
                    return
                            message.direct() == EMMessage.Direct.RECEIVE ? 4 : 3;
                } else if (KefuChatManager.getInstance().isEvaluationMessage(message)) {
                    return
                            message.direct() == EMMessage.Direct.RECEIVE ? 6 : 5;
                } else if (KefuChatManager.getInstance().isOrderMessage(message)) {
                    return
                            message.direct() == EMMessage.Direct.RECEIVE ? 2 : 1;
                } else if (KefuChatManager.getInstance().isTrackMessage(message)) {
                    return
                            message.direct() == EMMessage.Direct.RECEIVE ? 8 : 7;
                }
            }
            return 0;
        }

        @SuppressWarnings("deprecation")
        @Override
        public KefuChatRow getChatRow(EMMessage message, int position,
                                      BaseAdapter adapter) {
            // Rows are built with the application context. null is returned when no custom kind
            // matches.
            if (message.getType() == EMMessage.Type.TXT) {
                if (KefuChatManager.getInstance().isRobotMenuMessage(message)) {
                    return new RobotMenuChatRow(AppContextHolder.getContext()
                            .getApplicationContext(), message, position, adapter);
                } else if (KefuChatManager.getInstance().isEvaluationMessage(message)) {
                    return new EvaluationChatRow(AppContextHolder.getContext()
                            .getApplicationContext(), message, position, adapter);
                } else if (KefuChatManager.getInstance().isOrderMessage(message)) {
                    return new OrderChatRow(AppContextHolder.getContext()
                            .getApplicationContext(), message, position, adapter);
                } else if (KefuChatManager.getInstance().isTrackMessage(message)) {
                    return new TrackChatRow(AppContextHolder.getContext()
                            .getApplicationContext(), message, position, adapter);
                }
            }
            return null;
        }

    }

    /**
     * Forwards received messages and both kinds of acknowledgment to the page. Command and change
     * events are ignored.
     */
    private static final class MessageListener implements EMMessageListener {

        private WeakReference<KefuChatFragment> fragmentRef;

        public MessageListener(KefuChatFragment fragment) {
            fragmentRef = new WeakReference<KefuChatFragment>(fragment);
        }

        private boolean isFragmentAlive() {
            return fragmentRef != null && fragmentRef.get() != null;
        }

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // 消息到达
            if (isFragmentAlive()) {
                fragmentRef.get().onMessagesReceived(messages);
            }
        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> messages) {
            if (isFragmentAlive()) {
                fragmentRef.get().onAckReceived(messages);
            }
        }

        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> messages) {
            if (isFragmentAlive()) {
                fragmentRef.get().onAckReceived(messages);
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    }
}
