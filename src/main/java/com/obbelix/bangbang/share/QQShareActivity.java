/*
 * Shares the request held by ShareManager to QQ, either to a friend or to Qzone, chosen by the
 * "share_to_qzone" intent extra. onCreate checks that the QQ client can be used, reports
 * QQClientNotExistException to the request's listener when it can't, and otherwise builds a Bundle
 * of share parameters and posts a QQFriendShareTask or QzoneShareTask on the SDK's main handler.
 * The sharePerformed flag is saved across recreation so that a share is posted at most once per
 * launch. Any activity result closes the screen, and onDestroy releases the Tencent instance.
 */
package com.obbelix.bangbang.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.obbelix.comm.StringUtils;
import com.obbelix.bangbang.share.platform.ShareRequest;
import com.obbelix.bangbang.share.manager.ShareManager;
import com.obbelix.bangbang.share.exception.QQClientNotExistException;
import com.obbelix.bangbang.share.model.ShareContent;

import java.util.ArrayList;

public class QQShareActivity extends Activity {
    IUiListener uiListener = new ShareUiListener(this);
    ShareRequest shareRequest;
    Tencent tencent;
    private ShareContent shareContent;
    /**
     * Read from the "share_to_qzone" extra; the default of false means a share to a QQ friend.
     */
    private boolean shareToQzone = false;
    int reqType = 1;
    private int cflag = 0;
    /**
     * Becomes true once a share task has been posted, and is written to instance state under
     * "is_share_performed".
     */
    private boolean sharePerformed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity whose share was already posted finishes at once rather than posting
        // the share a second time; tencent then stays null.
        if (savedInstanceState != null) {
            sharePerformed = savedInstanceState.getBoolean("is_share_performed", false);
            if (sharePerformed) {
                finish();
                return;
            }
        }
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        shareRequest = ShareManager.getInstance().getCurrentRequest();
        // Both the request and its content are required; without them there is nothing to share
        // and the screen just closes.
        if (shareRequest != null && shareRequest.getContent() != null) {
            if (!tencent.isSupportSSOLogin(this)) { //手机未安装qq时
                if (shareRequest.getListener() != null) {
                    // The listener is optional; the error code is -1, and
                    // ThirdPartyShareActivity.onError turns this exception's class name into a "no
                    // QQ client" tip.
                    shareRequest.getListener().onError(shareRequest.getAction(), -1, new QQClientNotExistException());
                }
                finish();
            } else {
                shareContent = shareRequest.getContent();
                shareToQzone = getIntent().getBooleanExtra("share_to_qzone", false);
                if (shareToQzone) {
                    reqType = 1;
                    shareToQzoneBundle();
                } else {
                    reqType = 1;
                    shareToQQFriend();
                }
            }
        } else {//数据异常
            finish();
        }
    }

    /**
     * 分享给QQ好友
     */
    private void shareToQQFriend() {
        Bundle params = new Bundle();
        params.putString("title", shareContent.getTitle());//分享的标题
        params.putString("targetUrl", shareContent.getUrl());//分享跳转的链接
        params.putString("summary", shareContent.getDescription());//分享的备注
        // A remote image URL takes precedence over a local path; when both are empty, no image key
        // is added at all.
        if (StringUtils.isNotEmpty(shareContent.getImageUrl())) {
            params.putString("imageUrl", shareContent.getImageUrl());//分享的图片地址
        } else if (StringUtils.isNotEmpty(shareContent.getLocalPath())) {
            params.putString("imageLocalUrl", shareContent.getLocalPath());//分享的图片地址
        }
        params.putString("appName", "学习助手");  //应用对应的名称
        params.putInt("req_type", reqType);
        params.putInt("cflag", cflag);
        ThreadManager.getMainHandler().post(new QQFriendShareTask(this, params));
        // Set only after the task has been posted, so onSaveInstanceState records that the share
        // has started.
        sharePerformed = true;
    }

    /**
     * 分享到QQ空间
     */
    private void shareToQzoneBundle() {
        Bundle params = new Bundle();
        params.putInt("req_type", reqType);
        params.putString("title", shareContent.getTitle());//标题
        params.putString("summary", shareContent.getDescription());//摘要
        params.putString("targetUrl", shareContent.getUrl());//内容地址
        ArrayList<String> pathList = new ArrayList<String>();
        // Qzone expects a list under "imageUrl"; it holds at most one entry, with the remote URL
        // preferred, and it is empty when neither source is set.
        if (StringUtils.isNotEmpty(shareContent.getImageUrl())) {
            pathList.add(shareContent.getImageUrl());
        } else if (StringUtils.isNotEmpty(shareContent.getLocalPath())) {
            pathList.add(shareContent.getLocalPath());
        }
        // 图片列表
        params.putStringArrayList("imageUrl", pathList);
        ThreadManager.getMainHandler().post(new QzoneShareTask(this, params));
        sharePerformed = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity closes whatever request or result code arrives, including a cancel.
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("is_share_performed", sharePerformed);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // tencent is null when onCreate returned early on recreation or before the instance was
        // created.
        if (tencent != null) {
            tencent.releaseResource();
        }

    }
}
