package com.obbelix.bangbang.activity.live;

import com.alipay.sdk.app.PayTask;
import com.obbelix.bangbang.pay.channel.alipay.AlipayResult;

/**
 * Pays an order string through the Alipay SDK. The order callbacks are handed no activity, so
 * the SDK's pay task gets none.
 */
class AlipayClient {

    private AlipayClient() {
    }

    /** Blocks until the user leaves Alipay: run it off the main thread. */
    static PayResult pay(String orderInfo) {
        return new PayResult(new PayTask(null).pay(orderInfo, true));
    }

    /** Alipay's answer: 9000 paid, 8000 being confirmed, 6001 cancelled, else failed. */
    static class PayResult extends AlipayResult {
        PayResult(String rawResult) {
            super(rawResult);
        }
    }
}
