/*
 * Holds end-of-live sharing parameters: whether a reward is given, its amount, and a per-channel
 * set of CommShareModel share items.
 */
package com.obbelix.bangbang.model;

import com.obbelix.bangbang.comm.model.CommShareModel;

import java.io.Serializable;

public class LiveParamsBean extends BBObject {

    private static final long serialVersionUID = 856263584278504413L;

    private boolean isShare;//是否有帮帮值赠送
    private int rewardScoreShare;//赠送帮帮值多少
    private LiveEndShare shareList; // 分享数据集合

    public boolean isShare() {
        return isShare;
    }

    public LiveEndShare getShareList() {
        return shareList;
    }

    /**
     * Declared non-static, so each instance holds a reference to an enclosing LiveParamsBean.
     */
    public class LiveEndShare implements Serializable {

        private static final long serialVersionUID = -2376449972733674000L;

        /**
         * Package-private fields hold one share item per channel: QQ, WeChat, Qzone, friend circle
         * and SMS; getters cover the first four.
         */
        CommShareModel.CommShareItem qq;

        CommShareModel.CommShareItem weixin;

        CommShareModel.CommShareItem qzone;

        CommShareModel.CommShareItem friendCircle;

        CommShareModel.CommShareItem sms;

        public CommShareModel.CommShareItem getQq() {
            return qq;
        }

        public CommShareModel.CommShareItem getWeixin() {
            return weixin;
        }

        public CommShareModel.CommShareItem getQzone() {
            return qzone;
        }

        public CommShareModel.CommShareItem getFriendCircle() {
            return friendCircle;
        }

    }

}
