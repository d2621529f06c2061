/*
 * Runs Weibo SSO authorization before a Weibo share and closes itself whatever the outcome.
 * onCreate builds AuthInfo from the app key, redirect URL and scope list and starts
 * SsoHandler.authorize. onActivityResult hands results back to that same handler, which reports to
 * AuthListener. On a valid token, the token is stored through ShareTokenStore, where
 * WBShareFragment reads it, and that page is opened.
 */
package com.obbelix.bangbang.share;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.obbelix.bangbang.share.manager.ShareTokenStore;
import com.obbelix.comm.APPUtil;
import com.obbelix.pluginbase.corepage.CorePageActivity;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.share.R;

public class WBAuthActivity extends CorePageActivity {

    private Oauth2AccessToken accessToken;

    private SsoHandler ssoHandler;

    private AuthInfo authInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The scope string lists the permissions asked for during authorization.
        authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.share.example/",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        ssoHandler = new SsoHandler(this, authInfo);
        ssoHandler.authorize(new AuthListener());
    }

    private void openShareFragment() {
        openPage(WBShareFragment.class.getSimpleName(), null, CoreAnim.slide, true, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SSO 授权回调
        if (ssoHandler != null) {
            // SsoHandler needs the result of the activity it started to finish authorization and
            // call AuthListener.
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 微博认证授权回调类。
     */
    class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            accessToken = Oauth2AccessToken.parseAccessToken(values);
            // An invalid session still arrives as a completion. In that case the failure toast
            // adds the returned "code" when one is present, and no token is stored.
            if (accessToken.isSessionValid()) {
                // 保存 Token
                ShareTokenStore.writeAccessToken(getApplicationContext(), accessToken);
                APPUtil.showToast(getResources().getString(R.string.weibosdk_toast_auth_success));

                openShareFragment();
            } else {
                String code = values.getString("code");
                String message = getString(R.string.weibosdk_toast_auth_failed);
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                APPUtil.showToast(message);
            }
            // Every AuthListener path ends the activity; on success this comes after
            // openShareFragment has been called.
            finish();
        }

        @Override
        public void onCancel() {
            APPUtil.showToast(getResources().getString(R.string.weibosdk_toast_auth_canceled));
            finish();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            APPUtil.showToast("Auth exception : " + e.getMessage());
            finish();
        }
    }
}
