/*
 * Runs the customer-service entry page: a list of question categories plus a service phone, from
 * which a chat with a service user is opened. The cached init answer fills the view first, and
 * once the activity exists a fresh init request is sent to the server. Login results come back
 * from the chat SDK through LoginCallback and are posted to ChatHandler, so startChat and the
 * no-network toast run on the handler's looper. The handler, callbacks and message receiver hold
 * the fragment only through weak references.
 */
package com.obbelix.bangbang.kefu.ui;

import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.comm.views.CommObbelixDialog;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.kefu.adapter.KefuQuestionAdapter;
import com.obbelix.bangbang.kefu.domain.UserInfo2;
import com.obbelix.bangbang.kefu.manager.KefuChatManager;
import com.obbelix.bangbang.kefu.model.KefuQuestionBean;
import com.obbelix.bangbang.kefu.sdk.KefuSdkManager;
import com.obbelix.bangbang.kefu.sdk.KefuUserRepository;
import com.obbelix.comm.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class KefuMainFragment extends BaseTitleBarFragment {

    /**
     * Handled by ChatHandler, which first sets the chat SDK options and then rebuilds the question
     * list from whatever categories holds at that moment.
     */
    static final int MSG_INIT_CHAT_SDK = 1;
    private static final int MSG_LOGIN_SUCCESS = 2;
    private static final int MSG_LOGIN_FAIL = 3;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs the
     * fragment, so messages posted from SDK callbacks are handled on that thread.
     */
    final ChatHandler handler = new ChatHandler(this);
    /**
     * One receiver instance is added in startChat and removed in onDestroy; keeping it in a field
     * lets the removal target the same object.
     */
    private final MessageReceiver messageReceiver = new MessageReceiver(this);
    TextView bottomPhoneView;
    /**
     * Filled by initData from the cached init answer and handed to the question adapter in
     * updateAdapter.
     */
    List<KefuQuestionBean.CategoryBean> categories;
    /**
     * selfId and password are the credentials loginEmchat passes to the SDK; selfId is also sent
     * to the chat page as this side's id.
     */
    String password;
    String selfId;
    private KefuQuestionAdapter adapter;
    private ListView questionList;

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request is built with the application context, and its answer is delivered to
        // EmchatInitListener.
        initEmchat();
    }

    /**
     * The view is filled from the cached init answer, so the phone text can appear before the
     * fresh init request returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.kefu_fragment_main, container, false);
        questionList = (ListView) rootView.findViewById(R.id.kefu_main_questions);
        bottomPhoneView = (TextView) rootView.findViewById(R.id.kefu_main_bottom_phone_no);

        questionList.setOnItemClickListener(new QuestionItemClickListener(this));

        bottomPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCallDialog();
            }
        });
        initData();
        return rootView;
    }

    /**
     * Shows the last answer of the init call (kept by KefuChatManager): the chat user, its
     * categories and the service phone.
     */
    void initData() {
        // With no cached answer nothing is set: selfId, password and categories stay null and the
        // phone view keeps its layout text.
        KefuQuestionBean question = KefuChatManager.getInstance().getCachedQuestion();
        if (question != null) {
            selfId = question.getEmchatuser();
            password = question.getEmchatpwd();
            categories = question.getCategory();
            bottomPhoneView.setText(question.getPhone());
        }
    }

    /**
     * A new adapter is made on each call rather than updating the old one, so the list shows the
     * categories held at the time of the call.
     */
    private void updateAdapter() {
        adapter = new KefuQuestionAdapter(requireAppContext(), categories);
        questionList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a session marked logged in by startChat is torn down; the flag is cleared before
        // the listener is removed and the logout starts.
        if (KefuChatManager.getInstance().isLoggedIn()) {
            KefuChatManager.getInstance().setLoggedIn(false);
            EMClient.getInstance().chatManager().removeMessageListener(messageReceiver);
            logoutEmchat();
        }
        NotificationManager notificationManager = ToastUtils.getNotificationManager(requireAppContext());
        // Cancels the new-message notice. This does nothing if no such notification is showing.
        notificationManager.cancel(KefuChatManager.NOTIFICATION_ID);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * The chat page receives the service user to talk to as userId and this account as selfId.
     */
    private void openChat(String chatId) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", chatId);
        bundle.putString("selfId", selfId);
        openPage(KefuChatFragment.class.getSimpleName(), bundle, CoreAnim.slide, true);
    }

    private void handleIncomingMessages(List<EMMessage> messages) {
        // Messages that arrive while another page is on top are not processed here.
        if (isCurrentPage(KefuMainFragment.class.getSimpleName())) {
            for (EMMessage msg : messages) {
                KefuChatManager.getInstance().processMessage(requireAppContext(), msg);
            }
        }
    }

    private void initEmchat() {
        // The init call sends no parameters, but the empty map is still given to the request.
        HashMap paramsMap = new HashMap<>();
        final ApiRequest request = new ApiRequest(ClientConfig.getBaseUrl() + "emchat/initEmchat", paramsMap,
                KefuQuestionBean.class, new EmchatInitListener(this));
        RequestManager.getInstance(requireAppContext()).addRequest(request);
    }

    private void startChat(String userId) {
        // Runs only after a successful login: stored conversations are loaded and the receiver is
        // added before the chat page opens, and the loading dialog shown by loginEmchat is closed.
        EMClient.getInstance().chatManager().loadAllConversations();
        EMClient.getInstance().chatManager().addMessageListener(messageReceiver);
        KefuSdkManager.getInstance().setUserInfoProvider(new KefuUserInfoProvider());
        cancelLoadingDialog();
        KefuChatManager.getInstance().setLoggedIn(true);

        // a pending flag asks for the locally stored conversations to be dropped once
        // The opener hands the flag over in the arguments, having cleared the stored one.
        if (getArguments() != null && getArguments().getBoolean("chat_clear_cache")) {
            clearCachedConversations();
        }
        // Resetting the flag in the arguments keeps a later startChat on the same fragment from
        // deleting the conversations again.
        if (getArguments() != null) {
            getArguments().putBoolean("chat_clear_cache", false);
        }
        openChat(userId);
    }

    private void initChatOptions() {
        // Invitations are not accepted automatically; the options are passed to KefuSdkManager
        // together with the application context.
        EMOptions options = new EMOptions();
        options.setAcceptInvitationAlways(false);
        options.setAppKey("your_org#your_app");
        KefuSdkManager.getInstance().init(requireAppContext(), options);
    }

    /**
     * Returns without a dialog when the fragment has no activity; otherwise the dialog shows the
     * number currently in the bottom view, with cancel and call buttons handled by listener
     * objects that receive this fragment.
     */
    final void showCallDialog() {
        if (getActivity() == null) {
            return;
        }
        // The leading newline puts the number one line lower in the dialog message.
        obbelixDialog = new CommObbelixDialog(getActivity(), null, "\n" + bottomPhoneView.getText().toString(), false);
        obbelixDialog.show();
        obbelixDialog.setCanceledOnTouchOutside(false);
        obbelixDialog.setCancelable(true);
        obbelixDialog.setLeftButtonText(getString(R.string.kefu_tel_cancel));
        obbelixDialog.setRightButtonText(getString(R.string.kefu_tel_call));
        obbelixDialog.setLeftListener(new CancelClickListener(this));

        obbelixDialog.setRightListener(new ConfirmClickListener(this));

    }

    private void showNoNetworkToast() {
        cancelLoadingDialog();
        ToastUtils.showToast(requireAppContext(), getString(R.string.convert_centre_no_network_toast));
    }

    private void logoutEmchat() {
        EMClient.getInstance().logout(true, new LoginCallback(this));

    }

    /**
     * The loading dialog stays up until startChat or showNoNetworkToast cancels it. Example: a
     * login for service user X gives a callback holding X; on success it posts MSG_LOGIN_SUCCESS
     * with X as obj, and ChatHandler then calls startChat(X).
     */
    final void loginEmchat(String userId) {
        showLoadingDialog();
        EMClient.getInstance().login(selfId, password, new LoginCallback(this, userId));
    }

    /**
     * Deletes the local conversation with each category's service user, and the true argument also
     * removes its messages; it returns early when no answer is cached or the answer has no
     * categories.
     */
    private void clearCachedConversations() {
        KefuQuestionBean questionBean = KefuChatManager.getInstance().getCachedQuestion();
        if (questionBean == null || questionBean.getCategory() == null) {
            return;
        }

        for (KefuQuestionBean.CategoryBean categoryBean : questionBean.getCategory()) {
            EMClient.getInstance().chatManager().deleteConversation(categoryBean.getUser(), true);
        }
    }

    /**
     * Moves the login result from the SDK callback onto the handler, carrying the chat user in
     * msg.obj.
     */
    private void postChatUser(String userId) {
        final Message msg = handler.obtainMessage(MSG_LOGIN_SUCCESS);
        msg.obj = userId;
        handler.sendMessage(msg);
    }

    private void postNoNetwork() {
        handler.sendEmptyMessage(MSG_LOGIN_FAIL);
    }

    static final class ChatHandler extends Handler {
        private final WeakReference<KefuMainFragment> fragmentRef;

        public ChatHandler(KefuMainFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the fragment has been garbage collected are dropped.
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            KefuMainFragment fragment = fragmentRef.get();

            // Any other what value is ignored.
            if (msg.what == MSG_INIT_CHAT_SDK) {
                fragment.initChatOptions();
                fragment.updateAdapter();
            } else if (msg.what == MSG_LOGIN_SUCCESS) {
                fragment.startChat((String) msg.obj);
            } else if (msg.what == MSG_LOGIN_FAIL) {
                fragment.showNoNetworkToast();
            }
        }
    }

    /**
     * Serves both login and logout, but only the two-argument form used by loginEmchat sets
     * chatUser, so the logout instance posts nothing on success or error.
     */
    private static final class LoginCallback implements EMCallBack {

        private WeakReference<KefuMainFragment> fragmentRef;
        private String chatUser;

        public LoginCallback(KefuMainFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        public LoginCallback(KefuMainFragment fragment, String chatUser) {
            this(fragment);
            this.chatUser = chatUser;
        }

        @Override
        public void onError(int code, String error) {
            if (isFragmentAlive() && chatUser != null) {
                fragmentRef.get().postNoNetwork();
            }
        }

        @Override
        public void onProgress(int progress, String status) {

        }

        @Override
        public void onSuccess() {
            if (isFragmentAlive() && chatUser != null) {
                fragmentRef.get().postChatUser(chatUser);
            }
        }

        private boolean isFragmentAlive() {
            return fragmentRef != null && fragmentRef.get() != null;
        }
    }

    /**
     * Only ordinary received messages are forwarded; command, read-ack, delivery-ack and change
     * events are ignored.
     */
    private static final class MessageReceiver implements EMMessageListener {
        private WeakReference<KefuMainFragment> fragmentRef;

        public MessageReceiver(KefuMainFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                fragmentRef.get().handleIncomingMessages(messages);
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {

        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> messages) {

        }

        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> message) {

        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {

        }
    }

    /**
     * Answers the SDK's user lookups from KefuUserRepository.
     */
    private static final class KefuUserInfoProvider implements KefuSdkManager.UserInfoProvider {

        @Override
        public UserInfo2 getUserInfo(String username) {
            return KefuUserRepository.getInstance().getUser(username);
        }
    }
}
