/*
 * Server model holding share content for three channels, qq, sms and weixin, in a nested
 * PayShareModel.
 */
package com.obbelix.bangbang.pay.model;

import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.comm.model.CommShareModel.CommShareItem;

import java.io.Serializable;

public class PayShareInfo extends BBObject {

    private PayShareModel shareModel;

    /**
     * getShareList and setShareList read and write shareModel, which is a single model and not a
     * list.
     */
    public PayShareModel getShareList() {
        return shareModel;
    }

    public void setShareList(PayShareModel shareList) {
        this.shareModel = shareList;
    }

    /**
     * Serializing this class also serializes its three CommShareItem fields, so those must be
     * serializable too.
     */
    public static class PayShareModel implements Serializable {

        private CommShareItem qq;
        private CommShareItem sms;
        private CommShareItem weixin;

        public CommShareItem getQq() {
            return qq;
        }

        public CommShareItem getSms() {
            return sms;
        }

        public CommShareItem getWeixin() {
            return weixin;
        }

        public void setQq(CommShareItem qq) {
            this.qq = qq;
        }

        public void setSms(CommShareItem sms) {
            this.sms = sms;
        }

        public void setWeixin(CommShareItem weixin) {
            this.weixin = weixin;
        }

    }
}
