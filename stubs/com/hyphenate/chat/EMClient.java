// Stand-in for Hyphenate chat's client: there is no chat server; a sign-in with a user name and
// password opens a session on this machine, whose messages stay here.
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;

public class EMClient {

    /** The error of a sign-in without a user name or password. */
    public static final int ERROR_INVALID_USER_NAME = 101;

    private static final EMClient INSTANCE = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private EMOptions options;
    private String currentUser;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, EMOptions options) {
        this.options = options;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public void login(String userName, String password, EMCallBack callback) {
        if (userName == null || userName.length() == 0 || password == null || password.length() == 0) {
            callback.onError(ERROR_INVALID_USER_NAME, "user name or password missing");
            return;
        }
        currentUser = userName;
        callback.onSuccess();
    }

    /** The signed-in user, or null. */
    String getCurrentUser() {
        return currentUser;
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        currentUser = null;
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
