/*
 * WeChat handler that posts to the timeline: isTimelineScene returns true, so shareWebpage picks
 * WXSceneTimeline, and getShareType reports WECHAT_TIMELINE.
 */
package com.obbelix.bangbang.share.platform;

import android.content.Context;

import com.obbelix.bangbang.share.model.ShareType;

public class WechatTimelineShareAction extends WechatShareAction {

    public WechatTimelineShareAction(Context c) {
        super(c);
    }

    @Override
    protected boolean isTimelineScene() {
        return true;
    }

    @Override
    public int getShareType() {
        return ShareType.WECHAT_TIMELINE;
    }

}
