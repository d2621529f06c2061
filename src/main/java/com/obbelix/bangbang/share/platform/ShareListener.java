/*
 * Callback for the outcome of a share; each method receives the action and an int source code, and
 * WechatShareAction passes -1 on error.
 */
package com.obbelix.bangbang.share.platform;

import java.util.HashMap;

public interface ShareListener {

    /**
     * 分享一次成功
     */
    public void onComplete(ShareAction action, int from, HashMap<String, Object> response);

    /**
     * 取消分享
     */
    public void onCancel(ShareAction action, int from);

    /**
     * 发生错误
     */
    public void onError(ShareAction action, int from, Throwable e);

}
