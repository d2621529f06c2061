/*
 * Weibo target. execute records the request in ShareManager's last slot, and launch checks the
 * stored OAuth token before choosing a path. With a valid session it opens WBShareFragment with a
 * slide animation; otherwise it starts WBAuthActivity. The content passed to launch is ignored.
 */
package com.obbelix.bangbang.share.platform;

import android.content.Intent;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.obbelix.bangbang.share.WBAuthActivity;
import com.obbelix.bangbang.share.WBShareFragment;
import com.obbelix.bangbang.share.manager.ShareManager;
import com.obbelix.bangbang.share.manager.ShareTokenStore;
import com.obbelix.bangbang.share.model.ShareContent;
import com.obbelix.bangbang.share.model.ShareType;
import com.obbelix.pluginbase.corepage.CorePageActivity;
import com.obbelix.pluginbase.corepage.core.CoreAnim;

public class WeiboShareAction extends ShareAction {

    public WeiboShareAction(CorePageActivity c) {
        super(c);
    }

    @Override
    public int getShareType() {
        return ShareType.SINA_WEIBO;
    }

    @Override
    public void execute(ShareRequest request) {
        // Only Weibo uses the last slot, so QQ or WeChat shares do not overwrite it.
        ShareManager.getInstance().setLastRequest(request);
    }

    @Override
    public void launch(ShareContent content) {
        Oauth2AccessToken accessToken = ShareTokenStore.readAccessToken(context);

        // A null token and a token whose session is not valid both lead to authorization.
        if (accessToken != null && accessToken.isSessionValid()) {
            ((CorePageActivity) context).openPage(WBShareFragment.class.getSimpleName(), null,
                                                      CoreAnim.slide, true,
                                                      true);

        } else {
            // 未授权或授权已失效，先进行微博授权
            Intent intent = new Intent(context, WBAuthActivity.class);
            // Started without extras; the context is a CorePageActivity, so no new-task flag is
            // needed.
            context.startActivity(intent);
        }

    }

}
