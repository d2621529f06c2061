/*
 * Carries settings that decide whether and how sharing is offered: an integer share flag, the
 * extra score given for sharing, one share entry per channel, and a ConfigParam result. It extends
 * BBObject. Every member only stores or returns a value except isShare, which turns the integer
 * flag into a boolean.
 */
package com.obbelix.bangbang.live.model;

import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.comm.model.CommShareModel;
import com.obbelix.bangbang.comm.model.ConfigParam;

import java.io.Serializable;

public class LiveParamsBean extends BBObject {
    /**
     * 是否支持分享，1代表支持，其他为不支持
     */
    private int share;
    /**
     * 支持分享再得X学分，X就是rewardScoreShare字段的值
     */
    private int rewardScoreShare;

    /**
     * Per-channel share entries. Each channel slot stays null unless the response or a setter
     * fills it.
     */
    private LiveEndShare shareList;

    /**
     * The rating's reasons, as the config answer gives them.
     */
    private ConfigParam resultBean;

    public ConfigParam getResultBean() {
        return resultBean;
    }

    public int getRewardScoreShare() {
        return rewardScoreShare;
    }

    public LiveEndShare getShareList() {
        return shareList;
    }

    /**
     * Only the exact value 1 counts, so 0, 2 or -1 all give false.
     */
    public boolean isShare() {
        return share == 1;
    }

    /**
     * Stores the raw integer unchanged, so setIsShare(2) makes isShare return false.
     */
    public void setIsShare(int isShare) {
        this.share = isShare;
    }

    public void setRewardScoreShare(int rewardScoreShare) {
        this.rewardScoreShare = rewardScoreShare;
    }

    public void setShareList(LiveEndShare shareList) {
        this.shareList = shareList;
    }

    /**
     * Non-static inner class that holds one CommShareItem each for the qq, qzone, friendCircle,
     * weixin and sms channels, with a plain getter and setter for each.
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

        public CommShareModel.CommShareItem getQq() {
            return qq;
        }

        public CommShareModel.CommShareItem getQzone() {
            return qzone;
        }

        public CommShareModel.CommShareItem getSms() {
            return sms;
        }

        public CommShareModel.CommShareItem getWeixin() {
            return weixin;
        }

        public void setFriendCircle(CommShareModel.CommShareItem friendCircle) {
            this.friendCircle = friendCircle;
        }

        public void setQq(CommShareModel.CommShareItem qq) {
            this.qq = qq;
        }

        public void setQzone(CommShareModel.CommShareItem qzone) {
            this.qzone = qzone;
        }

        public void setSms(CommShareModel.CommShareItem sms) {
            this.sms = sms;
        }

        public void setWeixin(CommShareModel.CommShareItem weixin) {
            this.weixin = weixin;
        }
    }

}
