/*
 * One purchase-record row: amount, balance and creation time as strings, a day count, a
 * refund-failure amount and an integer refund status. Only hasrefundFailAmount converts anything;
 * the other members are plain fields and accessors.
 */
package com.obbelix.bangbang.pay.model;

import android.text.TextUtils;

import com.obbelix.bangbang.comm.model.BBObject;

public class PayPurchaseRecordListItemBean extends BBObject {
    private String amount;
    private String balance;
    private String createTime;

    public String getAmount() {
        return amount;
    }

    public String getBalance() {
        return balance;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getDays() {
        return days;
    }

    public int days;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDays(int days) {
        this.days = days;
    }

    private String refundFailAmount;
    // 退款状态,未退款，0，退款成功，1，退款失败，2，退款异常，3
    public int status = 0;

    public String getRefundFailAmount() {
        return refundFailAmount;
    }

    public void setRefundFailAmount(String refundFailAmount) {
        this.refundFailAmount = refundFailAmount;
    }

    /**
     * Returns the refund-failure amount as an int. Null, empty or non-integer text gives 0, so
     * "300" gives 300 while "12.5" and "abc" both give 0.
     */
    public int hasrefundFailAmount() {
        int result = 0;
        if (!TextUtils.isEmpty(refundFailAmount)) {
            try {
                result = Integer.parseInt(refundFailAmount);
            } catch (NumberFormatException e) {
            }
        }
        return result;

    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
