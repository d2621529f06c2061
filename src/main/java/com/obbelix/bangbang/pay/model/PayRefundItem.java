/*
 * One row of a refund list: group flags and title, creation time, a refund flag, status, pay type
 * and a count. Three getters turn stored strings into numbers and fall back to 0 when the text is
 * null, empty or not a number. The rest are plain fields and accessors.
 */
package com.obbelix.bangbang.pay.model;

import android.text.TextUtils;

import com.obbelix.bangbang.comm.model.BBObject;

public class PayRefundItem extends BBObject {
    public String createTime;
    public String grouptitle;
    public boolean canRefund;
    public String status;// 支付类型，充值/购买/退款，1，2，3
    public String secNum; // 进行金额统计

    public boolean isfirstGroup;

    public String getStatus() {
        return status;
    }

    public boolean isIsfirstGroup() {
        return isfirstGroup;
    }

    public void setIsfirstGroup(boolean isfirstGroup) {
        this.isfirstGroup = isfirstGroup;
    }

    public String payType;

    public boolean isgroup;

    /**
     * Parses createTime as a long, so "1500" gives 1500, while empty or non-numeric text gives 0.
     */
    public long getCreateTime() {
        long result = 0;
        if (!TextUtils.isEmpty(createTime)) {
            try {
                result = Long.parseLong(createTime);
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getGrouptitle() {
        return grouptitle;
    }

    public void setGrouptitle(String grouptitle) {
        this.grouptitle = grouptitle;
    }

    /**
     * The number comes from the status string, not from the payType field that setPayType writes;
     * "3" gives 3 and unparsable text gives 0.
     */
    public int getPayType() {
        int result = 0;
        if (!TextUtils.isEmpty(status)) {
            try {
                result = Integer.parseInt(status);
            } catch (NumberFormatException e) {
            }
        }

        return result;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    /**
     * Parses secNum as an int, so "7" gives 7, while empty or non-integer text gives 0.
     */
    public int getSecNum() {
        int result = 0;
        if (!TextUtils.isEmpty(secNum)) {
            try {
                result = Integer.parseInt(secNum);
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }

    public void setSecNum(String secNum) {
        this.secNum = secNum;
    }

    public boolean isCanRefund() {

        return canRefund;
    }

    public boolean isIsgroup() {
        return isgroup;
    }

    public void setCanRefund(boolean canRefund) {
        this.canRefund = canRefund;

    }

    public void setIsgroup(boolean isgroup) {
        this.isgroup = isgroup;

    }
    public void setStatus(String status) {
        this.status = status;
    }
}
