/*
 * Holds live share settings: an int flag read through isShare, a reward score value, and a set of
 * per-channel share items in the inner LiveEndShare class.
 */
package com.obbelix.bangbang.comm.model;

import java.io.Serializable;

public class LiveParamsBean extends BBObject {
    /**
     * Stored as a raw int. isShare reports true only for 1, so 0, 2 or any other value reads as
     * false.
     */
    private int shareFlag;
    private LiveEndShare shareList;
    private int rewardScoreShare;

    public int getRewardScoreShare() {
        return rewardScoreShare;
    }

    public void setRewardScoreShare(int rewardScoreShare) {
        this.rewardScoreShare = rewardScoreShare;
    }

    public void setIsShare(int sharedFlag) {
        this.shareFlag = sharedFlag;
    }

    public boolean isShare() {
        return shareFlag == 1;
    }

    public LiveEndShare getShareList() {
        return shareList;
    }

    public void setShareList(LiveEndShare shareList) {
        this.shareList = shareList;
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing LiveParamsBean and
     * outside code must create it as outer.new LiveEndShare(). Its fields are package-private, so
     * classes in this package can set them without the setters. Unlike ShareListBean, it also has
     * an sms entry.
     */
    public class LiveEndShare implements Serializable {
        CommShareModel.CommShareItem qq;
        CommShareModel.CommShareItem qzone;
        CommShareModel.CommShareItem friendCircle;
        CommShareModel.CommShareItem weixin;
        CommShareModel.CommShareItem sms;

        public CommShareModel.CommShareItem getFriendCircle() {
            return friendCircle;
        }

        public void setFriendCircle(CommShareModel.CommShareItem friendCircle) {
            this.friendCircle = friendCircle;
        }

        public CommShareModel.CommShareItem getQq() {
            return qq;
        }

        public void setQq(CommShareModel.CommShareItem qq) {
            this.qq = qq;
        }

        public CommShareModel.CommShareItem getQzone() {
            return qzone;
        }

        public void setQzone(CommShareModel.CommShareItem qzone) {
            this.qzone = qzone;
        }

        public CommShareModel.CommShareItem getSms() {
            return sms;
        }

        public void setSms(CommShareModel.CommShareItem sms) {
            this.sms = sms;
        }

        public CommShareModel.CommShareItem getWeixin() {
            return weixin;
        }

        public void setWeixin(CommShareModel.CommShareItem weixin) {
            this.weixin = weixin;
        }
    }


}
