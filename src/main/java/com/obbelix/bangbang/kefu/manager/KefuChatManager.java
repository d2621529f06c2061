package com.obbelix.bangbang.kefu.manager;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.obbelix.bangbang.kefu.model.KefuQuestionBean;
import com.obbelix.comm.APPUtil;
import com.obbelix.pluginbase.corepage.CorePageActivity;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.pluginbase.corepage.core.CoreSwitchBean;

import org.json.JSONObject;

/**
 * The customer-service chat's state: whether the chat user is signed in, the last answer of the
 * init call, the kinds of special messages the service sends and the notice of a new message.
 */
public class KefuChatManager {

    /** The notification id of a new chat message; the main page cancels it as it closes. */
    public static final int NOTIFICATION_ID = 999;

    private static final KefuChatManager instance = new KefuChatManager();

    private boolean loggedIn;
    private KefuQuestionBean cachedQuestion;

    public static KefuChatManager getInstance() {
        return instance;
    }

    /** The chat pages' chat type: 1 is a one-to-one chat, 2 a group and 3 a chat room. */
    public static EMConversation.EMConversationType getConversationType(int chatType) {
        if (chatType == 2) {
            return EMConversation.EMConversationType.GroupChat;
        } else if (chatType == 3) {
            return EMConversation.EMConversationType.ChatRoom;
        }
        return EMConversation.EMConversationType.Chat;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public KefuQuestionBean getCachedQuestion() {
        return cachedQuestion;
    }

    public void setCachedQuestion(KefuQuestionBean cachedQuestion) {
        this.cachedQuestion = cachedQuestion;
    }

    /** A robot's menu: "msgtype" holds a "choice" with the items to pick from. */
    public boolean isRobotMenuMessage(EMMessage message) {
        JSONObject choice = getMsgTypeObject(message, "choice");
        return choice != null && choice.has("items");
    }

    /** The service's invitation to rate the chat, to which sendEnquiry answers. */
    public boolean isEvaluationMessage(EMMessage message) {
        try {
            return "inviteEnquiry".equals(message.getJSONObjectAttribute("weichat").optString("ctrlType"));
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isOrderMessage(EMMessage message) {
        return getMsgTypeObject(message, "order") != null;
    }

    public boolean isTrackMessage(EMMessage message) {
        return getMsgTypeObject(message, "track") != null;
    }

    /** The object under name in the message's "msgtype" attribute, or null. */
    public static JSONObject getMsgTypeObject(EMMessage message, String name) {
        try {
            return message.getJSONObjectAttribute("msgtype").optJSONObject(name);
        } catch (Exception e) {
            return null;
        }
    }

    /** A message that came while no chat page shows it. */
    public void processMessage(Context context, EMMessage message) {
        notifyNewMessage(context, message);
    }

    /**
     * Notifies the new message; tapping the notice opens its chat through CommonInvokerFragment,
     * which takes the notification id 999 to the chat page.
     */
    public void notifyNewMessage(Context context, EMMessage message) {
        String content = message.getType() == EMMessage.Type.TXT
                ? ((EMTextMessageBody) message.getBody()).getMessage() : "[图片]";
        Bundle args = new Bundle();
        args.putInt("notification_id", NOTIFICATION_ID);
        args.putString("userId", message.getFrom());
        args.putString("selfId", message.getTo());
        Intent intent = new Intent(context, CorePageActivity.class);
        intent.putExtra("switch_page", new CoreSwitchBean("CommonInvokerFragment", args, CoreAnim.slide));
        NotificationManager manager = APPUtil.getNotificationManager(context);
        manager.notify(NOTIFICATION_ID, APPUtil.generateNotification(context, message.getFrom(), content,
                intent, NOTIFICATION_ID, android.app.Notification.FLAG_AUTO_CANCEL, true));
    }
}
