/*
 * Holds a server push message: text, a status code, an auto-cancel flag for the queued order, and
 * reward details for waiting. The fields are package-private and have getters only, so values
 * arrive through deserialization or same-package code. The nested RewardInfo carries popup
 * wording, a popup delay, a score, and availability and expiry values as ints.
 */
package com.obbelix.bangbang.live.model;

import com.obbelix.bangbang.comm.model.BBObject;

import java.io.Serializable;

/**
 * 服务器推送消息
 */
public class ServerPushMessageModel extends BBObject {
    /**
     * 消息
     */
    String msg;
    /**
     * 是否在接受队列中自动取消
     */
    int orderAutoCancel;

    RewardInfo rewardForWait;
    /**
     * 状态码
     */
    int statusCode;

    /**
     * Overrides BBObject's getter to return the msg field declared in this class.
     */
    @Override
    public String getMsg() {
        return msg;
    }

    public int getOrderAutoCancel() {
        return orderAutoCancel;
    }

    public RewardInfo getRewardForWait() {
        return rewardForWait;
    }

    /**
     * Likewise returns the statusCode field declared here.
     */
    @Override
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Non-static inner class. Every value is an int or a string and, like the outer fields, has no
     * setter.
     */
    public class RewardInfo implements Serializable {
        int available;
        String popupButton;
        String popupContent;
        String popupTitle;
        int score;
        int ticketExpire;

        /**
         * 是否使用学分
         *
         * @return
         */
        public int getAvailable() {
            return available;
        }

        public String getPopupButton() {
            return popupButton;
        }

        public String getPopupContent() {
            return popupContent;
        }

        /**
         * 分享延迟弹出
         *
         * @return
         */
        public int getPopupTime() {
            return popupTime;
        }

        public String getPopupTitle() {
            return popupTitle;
        }

        public int getScore() {
            return score;
        }

        /**
         * 判断学分卡是否过期
         *
         * @return
         */
        public int getTicketExpire() {
            return ticketExpire;
        }

        int popupTime;
    }
}
