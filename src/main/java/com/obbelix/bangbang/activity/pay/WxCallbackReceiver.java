package com.obbelix.bangbang.activity.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obbelix.util.ToastUtil;

/**
 * Hears the WeChat pay result that WXPayEntryActivity broadcasts ("result": 1 paid, 2 failed,
 * 3 cancelled) while BuyClassActivity is open: a paid one opens the result page.
 */
class WxCallbackReceiver extends BroadcastReceiver {

    private final BuyClassActivity activity;

    WxCallbackReceiver(BuyClassActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int result = intent.getIntExtra("result", -1);
        if (result == 1) {
            activity.openPayResult();
        } else if (result == 2) {
            ToastUtil.showToast(context, "支付失败，请重试");
        }
    }
}
