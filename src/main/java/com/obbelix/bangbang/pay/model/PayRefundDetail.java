/*
 * Refund summary from the server: refundable and non-refundable item lists, both starting empty,
 * counts and the refundable price kept as strings, plus a status code and message.
 */
package com.obbelix.bangbang.pay.model;

import android.text.TextUtils;

import com.obbelix.bangbang.comm.model.BBObject;

import java.util.ArrayList;
import java.util.List;

public class PayRefundDetail extends BBObject {
    public List<PayRefundItem> refundableList= new ArrayList<PayRefundItem>() ;// 可退金额的题目列表
    public String refundablePrice; // 可退款的金额
    public String refundableTotalNum; // 可退款的题目总数

    public List<PayRefundItem> unrefundList= new ArrayList<PayRefundItem>() ; // 不可退款题目列表
    public String unrefundTotalNum; // 不可退款的题目总数

    public int statusCode; // 给错误码

    public String msg; // 提示信息

    /**
     * True only when refundablePrice parses as a double above zero; null, empty or unparsable text
     * counts as 0 and gives false.
     */
    public boolean hasRefound() {
        double money = 0;
        if (!TextUtils.isEmpty(refundablePrice)) {
            try {
                money = Double.parseDouble(refundablePrice);
            } catch (NumberFormatException e) {
            }
        }
        return money > 0;
    }
    /**
     * Reads refundablePrice as an integer count of hundredths and formats it with two decimals:
     * "1234" gives "12.34", while empty or non-integer text such as "12.5" gives "0.00".
     */
    public String refundMoney() {
        int money = 0;
        if (!TextUtils.isEmpty(refundablePrice)) {
            try {
                money = Integer.parseInt(refundablePrice);
            } catch (NumberFormatException e) {
            }
        }
        //元为单位
        double yuan = money * 1.0 / 100;
        return String.format("%.2f",yuan);
    }

}
