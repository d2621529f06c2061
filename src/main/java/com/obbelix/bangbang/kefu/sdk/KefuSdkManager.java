package com.obbelix.bangbang.kefu.sdk;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.obbelix.bangbang.kefu.domain.UserInfo2;

/**
 * Starts the chat client and tells the chat rows who a chat user is.
 */
public class KefuSdkManager {

    private static final KefuSdkManager instance = new KefuSdkManager();

    private UserInfoProvider userInfoProvider;

    public static KefuSdkManager getInstance() {
        return instance;
    }

    public void init(Context context, EMOptions options) {
        EMClient.getInstance().init(context.getApplicationContext(), options);
    }

    public void setUserInfoProvider(UserInfoProvider userInfoProvider) {
        this.userInfoProvider = userInfoProvider;
    }

    /** The user's info, or null while no provider is set or it knows no such user. */
    public UserInfo2 getUserInfo(String username) {
        return userInfoProvider == null ? null : userInfoProvider.getUserInfo(username);
    }

    public interface UserInfoProvider {
        UserInfo2 getUserInfo(String username);
    }
}
