/*
 * Wraps share content in a nested PayShareModel, which holds one CommShareItem each for QQ, WeChat
 * and SMS. None of the three is initialized here, so any of them may be null if the data leaves it
 * out. Callers should check each one before use.
 */
package com.obbelix.bangbang.model;

import com.obbelix.bangbang.comm.model.CommShareModel;

import java.io.Serializable;

/**
 * 
 * 分享信息
 * 
 */

public class SharePayInfo extends BBObject {

    private static final long serialVersionUID = 2355490720366060148L;
    private PayShareModel shareList;

    public PayShareModel getShareList() {
        return shareList;
    }

    /**
     * 分享的数据对象
     * 
     */
    public static class PayShareModel implements Serializable {

        private static final long serialVersionUID = 6734360480891853425L;

        private CommShareModel.CommShareItem qq; // qq

        private CommShareModel.CommShareItem weixin; // 微信

        private CommShareModel.CommShareItem sms; // 短信

        public CommShareModel.CommShareItem getQq() {
            return qq;
        }

        public CommShareModel.CommShareItem getWeixin() {
            return weixin;
        }

        public CommShareModel.CommShareItem getSms() {
            return sms;
        }

    }

}
