/*
 * WeChat handler that sends to a chat session; it overrides isTimelineScene to return false and
 * reports the WECHAT type code.
 */
package com.obbelix.bangbang.share.platform;

import android.content.Context;

import com.obbelix.bangbang.share.model.ShareType;

public class WechatSessionShareAction extends WechatShareAction {

    public WechatSessionShareAction(Context c) {
        super(c);
    }

    @Override
    protected boolean isTimelineScene() {
        return false;
    }

    @Override
    public int getShareType() {
        return ShareType.WECHAT;
    }

}
