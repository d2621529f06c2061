/*
 * Carries the default invitation text for friend impressions in one ShareModel field, reached
 * through its getter and setter.
 */
package com.obbelix.bangbang.comm.model;

import com.obbelix.bangbang.share.model.ShareModel;

/**
 * 朋友印象
 */
public class FriendImpressionBean extends BBObject {
    /** 默认邀请文案 */
    private ShareModel shareList;

    public ShareModel getShareList() {
        return shareList;
    }

    public void setShareList(ShareModel shareList) {
        this.shareList = shareList;
    }
}
