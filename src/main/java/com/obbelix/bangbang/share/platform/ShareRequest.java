/*
 * Groups the action, the result listener and the content of one share so ShareManager can hold
 * them between execute and launch. The no-argument constructor leaves all three null, and there
 * are no setters.
 */
package com.obbelix.bangbang.share.platform;

import com.obbelix.bangbang.share.model.ShareContent;

/**
 * 分享动作任务包，包含了分享动作、结果监听和分享内容
 *
 */
public class ShareRequest {

    private ShareAction action;
    private ShareListener listener;
    private ShareContent content;

    public ShareRequest() {

    }

    public ShareRequest(ShareAction action, ShareListener listener, ShareContent content) {
        this.action = action;
        this.listener = listener;
        this.content = content;
    }

    public ShareAction getAction() {
        return action;
    }

    public ShareListener getListener() {
        return listener;
    }

    public ShareContent getContent() {
        return content;
    }

}
