// Stand-in for Weibo authorization (the Weibo app counted as installed): no Weibo service, so the
// user's consent is granted at once with a token made here, valid for a day.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        Bundle values = new Bundle();
        values.putString("access_token", UUID.randomUUID().toString());
        values.putString("expires_in", "86400");
        listener.onComplete(values);
    }

    /** No Weibo screen is ever started, so no result comes back here. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
