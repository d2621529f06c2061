/*
 * Base class for platform share handlers: callers call execute to record a ShareRequest, then
 * launch to start the share, and getShareType reports the ShareType code.
 */
package com.obbelix.bangbang.share.platform;

import android.content.Context;

import com.obbelix.bangbang.share.model.ShareContent;

/**
 * 分享动作：
 * 各分享平台的基类，定制各种不同平台所需的参数。
 *
 */
public abstract class ShareAction {

    protected Context context;
    public ShareAction(Context c) {
        context = c;
    }

    /**
     * 登记本次分享请求
     */
    public abstract void execute(ShareRequest request);

    /**
     * 直接启动对应的分享
     */
    public abstract void launch(ShareContent content);

    /**
     *
     * @return 分享类型
     */
    public int getShareType() {
        // -1 matches no ShareType constant; the shown subclasses override this, except
        // WechatShareAction itself.
        return -1;
    }

}
