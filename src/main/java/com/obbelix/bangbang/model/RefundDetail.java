/*
 * Holds a refund summary: seconds and amount that can still be refunded, seconds already requested
 * or refunded, the two item lists, and a status code and message. isRefundable reads the amount as
 * a double, while getRefundablePriceYuan reads it as an int and divides by 100. Both treat null,
 * empty or unparsable text as zero.
 */
package com.obbelix.bangbang.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 可退款金额详情
 *
 */
public class RefundDetail extends BBObject {
    private static final long serialVersionUID = -4022893085240991097L;

    public String refundableTotalNum; // 可退款秒数

    public String refundablePrice; // 可退款金额

    public String unrefundTotalNum; // 已申请或退款秒数

    /**
     * Starts as an empty list rather than null, as does unrefundList.
     */
    public List<RefundItem> refundableList = new ArrayList<RefundItem>(); // 可退款列表

    public List<RefundItem> unrefundList = new ArrayList<RefundItem>(); // 已申请或退款列表

    public int statusCode;

    public String msg;

    /**
     * 是否可退款
     */
    public boolean isRefundable() {
        double price = 0;
        if (!TextUtils.isEmpty(refundablePrice)) {
            try {
                price = Double.parseDouble(refundablePrice);
            } catch (NumberFormatException e) {
                // do nothing
            }
        }
        // Null, empty or non-numeric text leaves price at 0, so the result is false, while "0.5"
        // gives true.
        return price > 0;
    }

    /**
     * 获取退款金额元为单位
     */
    public String getRefundablePriceYuan() {
        int price = 0;
        if (!TextUtils.isEmpty(refundablePrice)) {
            try {
                price = Integer.parseInt(refundablePrice);
            } catch (NumberFormatException e) {
                // do nothing
            }
        }
        // The stored amount is in hundredths of a yuan: "150" gives 1.50 and "7" gives 0.07, and
        // text that is not a whole number gives 0.00.
        double yuan = price * 1.0 / 100;
        return String.format("%.2f", yuan);
    }
}
