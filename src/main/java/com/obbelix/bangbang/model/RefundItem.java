/*
 * Describes one recharge record that may be refunded. The getters turn the string fields secNum,
 * createTime and status into numbers. Each returns 0 when its field is null, empty or not a valid
 * integer, so a missing value looks the same as a real 0.
 */
package com.obbelix.bangbang.model;

import android.text.TextUtils;

/**
 * 
 * 退款项
 * 
 */
public class RefundItem extends BBObject {

    private static final long serialVersionUID = -4594406808970181579L;

    public String secNum; // 秒数

    public String createTime; // 充值时间 格式:1434698386

    public String status; /// 状态码 如：0(可退款),2(已申请退款),3(已退款)

    public String payType; // 支付方式 1 微信app支付 2支付宝app支付

    public boolean isfirstGroup; // 是否是完全相同记录的第一条(不显示退款按钮)

    public boolean isgroup; // 是否是完全相同的记录

    public boolean canRefund; // 是否能退款

    public String grouptitle; // 标题(有可能相同的记录)

    public long getCreateTime() {
        long time = 0;
        if (!TextUtils.isEmpty(createTime)) {
            try {
                // The sample value in the field comment is in seconds since the epoch, so multiply
                // by 1000 before using it as Java milliseconds.
                time = Long.parseLong(createTime);
            } catch (NumberFormatException e) {
                // do nothing
            }
        }
        return time;
    }

    public int getSecNum() {
        int nsec = 0;
        if (!TextUtils.isEmpty(secNum)) {
            try {
                nsec = Integer.parseInt(secNum);
            } catch (NumberFormatException e) {
                // do nothing
            }
        }
        return nsec;
    }

    public int getStatusValue() {
        int statusValue = 0;
        if (!TextUtils.isEmpty(status)) {
            try {
                // The fallback 0 is also the refundable status code, so a missing or malformed
                // status reads as refundable.
                statusValue = Integer.parseInt(status);
            } catch (NumberFormatException e) {
                // do nothing
            }
        }
        return statusValue;
    }
}
