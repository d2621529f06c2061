/*
 * Receives the result of a WeChat payment and spreads it three ways: a "pay_by_wx" user event, a
 * PaymentCompletedEvent posted on the default EventBus, and a "buy_class_in_wx_callback" broadcast
 * carrying a numeric result. Both onCreate and onNewIntent send their intent through handleIntent,
 * which passes it to the WeChat API with this activity as the handler and then closes the screen.
 * onResp acts only on payment-type responses and logs everything else.
 */
package com.obbelix.bangbang.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.obbelix.bangbang.comm.pay.PaymentCompletedEvent;
import com.obbelix.bangbang.comm.pay.PaymentResultStatus;
import com.obbelix.comm.BBLog;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.event.UserEventHandler;

import de.greenrobot.event.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI api;

    /**
     * The screen closes as soon as the API has dispatched the intent, so it does not stay open
     * after a result.
     */
    private void handleIntent(Intent intent) {
        api.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests are only logged and are otherwise ignored.
        BBLog.d(TAG, "onPayFinish, errCode = " + req.toString());
    }

    @Override
    public void onResp(BaseResp resp) {
        BBLog.d(TAG, "onPayFinish, errCode = " + resp.errCode);
        // 5 is the WeChat pay response type
        if (resp.getType() == 5) {
            // Status starts as CANCELLED, so any code not listed below, such as an auth denial, is
            // reported as cancelled. The user event then gets no "status" argument, and the
            // broadcast sends 3.
            PaymentResultStatus status = PaymentResultStatus.CANCELLED;
            UserEvent userEvent = new UserEvent("pay_by_wx");
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    status = PaymentResultStatus.CANCELLED;
                    userEvent.addEventArgs("status", "cancel");
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    status = PaymentResultStatus.FAILED;
                    userEvent.addEventArgs("status", "fail");
                    userEvent.addEventArgs("errStr", resp.errStr);
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    status = PaymentResultStatus.SUCCESS;
                    userEvent.addEventArgs("status", "success");
                    break;
                default:
                    break;
            }

            // The user event is recorded before the bus event and the broadcast go out.
            UserEventHandler.addEvent(userEvent);

            PaymentCompletedEvent event = new PaymentCompletedEvent("wechat", status);
            EventBus.getDefault().post(event);
            // The older pay screens hear the result as a broadcast: 1 paid, 2 failed, 3 cancelled.
            int result = status == PaymentResultStatus.SUCCESS ? 1 : status == PaymentResultStatus.FAILED ? 2 : 3;
            sendBroadcast(new Intent("buy_class_in_wx_callback").putExtra("result", result));
        }
    }
}
