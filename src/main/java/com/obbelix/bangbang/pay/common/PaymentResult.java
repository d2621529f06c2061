/*
 * Wraps a raw channel result string in an AlipayResult.
 */
package com.obbelix.bangbang.pay.common;

import android.text.TextUtils;

import com.obbelix.bangbang.pay.channel.alipay.AlipayResult;

public class PaymentResult {

    public AlipayResult Result;

    /**
     * Null or empty input leaves Result as it was, which is null if it was never set.
     */
    public void setPayResult(String resultString) {
        if (!TextUtils.isEmpty(resultString)) {
            Result = new AlipayResult(resultString);
        }
    }

}
