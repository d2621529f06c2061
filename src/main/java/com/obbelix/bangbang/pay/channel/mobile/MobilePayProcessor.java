/*
 * Submits an order to the same "pay_10003" endpoint as the Alipay path but without a coupon
 * parameter, and on success opens the returned pay URL in PayMobileFragment. The page is reached
 * by wrapping the fragment name and a Bundle in a CoreSwitchBean and starting CorePageActivity
 * with it. This class does not call notifyCompleted itself.
 */
package com.obbelix.bangbang.pay.channel.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.pay.common.OrderInfo;
import com.obbelix.bangbang.pay.common.PaymentProcessor;
import com.obbelix.bangbang.pay.common.PaymentResponse;
import com.obbelix.bangbang.pay.ui.PayMobileFragment;
import com.obbelix.bangbang.web.ObbelixRequest;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.StringUtil;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.event.UserEventHandler;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.comm.web.core.ObbelixResponse;
import com.obbelix.pluginbase.corepage.CorePageActivity;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.pluginbase.corepage.core.CoreSwitchBean;

import java.util.HashMap;
import java.util.Map;

public class MobilePayProcessor extends PaymentProcessor {

    public MobilePayProcessor(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return "mobile";
    }

    @Override
    public void setOrderInfo(OrderInfo orderInfo) {
        // This only stores the order in the inherited field; pay uses its own argument instead.
        this.orderInfo = orderInfo;
    }

    @Override
    public void pay(OrderInfo info) {
        submitOrder(info);
    }

    private void submitOrder(OrderInfo info) {
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("goodsNo", info.goodsNo);
        paramMap.put("payType", info.payType);
        // No ticketId is sent, even when the order carries a coupon id.
        paramMap.put("source", info.source);

        String url = ClientConfig.getFullUrl("pay_10003");
        ObbelixWebLoader.startHttpLoader(new ObbelixRequest<PaymentResponse>(url,
                paramMap, new ObbelixResponse<PaymentResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onResponse(PaymentResponse response) {
                handleResponse(response);
            }

            @Override
            public void onExcepetion(String msg) {
                // Loader failures show the loader's message as a toast.
                APPUtil.showToast(msg);
            }

            private void handleResponse(PaymentResponse response) {
                // A null response, or a success with a blank pay URL, returns without a toast or a
                // logged event.
                if (response == null) {
                    return;
                }
                if (response.isSuccess()) {
                    String url = response.getPayStr();
                    if (StringUtil.isBlank(url)) {
                        return;
                    }

                    UserEvent event = new UserEvent("pay_by_mobile");
                    event.addEventArgs("status", "add");
                    UserEventHandler.addEvent(event);

                    Bundle bundle = new Bundle();
                    bundle.putString("mobile_pay_url", url);
                    // The target fragment is addressed by its simple class name, and the URL
                    // reaches it under the bundle key "mobile_pay_url".
                    CoreSwitchBean switchBean = new CoreSwitchBean(PayMobileFragment.class
                            .getSimpleName(), bundle, CoreAnim.slide, true, true);
                    // The Intent component is built with the application context but started
                    // through the processor's context, and the bean travels in the "switch_page"
                    // extra.
                    Intent intent = new Intent(context.getApplicationContext(), CorePageActivity
                            .class);
                    intent.putExtra("switch_page", switchBean);
                    context.startActivity(intent);
                } else {
                    // A server-reported failure shows its message as a toast, without the blank
                    // check that the Alipay path uses.
                    APPUtil.showToast(response.getMsg());
                }
            }

        }));
    }

}
