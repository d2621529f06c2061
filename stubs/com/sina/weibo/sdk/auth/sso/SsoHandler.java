// Stand-in for Weibo sign-in: the sign-in service is not rebuilt, so every sign-in is refused.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        listener.onWeiboException(new WeiboException("Weibo sign-in is not available"));
    }

    /** No sign-in screen is ever started, so no result comes back here. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
