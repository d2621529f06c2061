/*
 * Facade that picks one channel processor from a pay-type string and forwards every
 * IPaymentProcessor call to it. The constructor builds the processor once. Callers then set the
 * order and call pay. pay first logs a "start" user event for the channel and then lets the
 * processor submit the order. Only the alipay processor is given a completion listener here.
 */
package com.obbelix.bangbang.pay.common;

import android.content.Context;
import android.text.TextUtils;

import com.obbelix.bangbang.pay.channel.alipay.AlipayProcessor;
import com.obbelix.bangbang.pay.channel.alipay.AlipayResultListener;
import com.obbelix.bangbang.pay.channel.mobile.MobilePayProcessor;
import com.obbelix.bangbang.pay.wechat.WechatPayProcessor;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.event.UserEventHandler;

public class PaymentManager implements IPaymentProcessor {

    private Context context;

    private PaymentProcessor processor;


    public PaymentManager(Context context, String payType) {
        this.context = context;
        this.initProcessor(payType);
    }

    private void initProcessor(String payType) {
        if (TextUtils.equals(payType, "alipay")) {
            processor = new AlipayProcessor(context);
            // setCompletedListener is protected, but it can be called here because PaymentManager
            // is in the same package as PaymentProcessor.
            processor.setCompletedListener(new AlipayResultListener());
        } else if (TextUtils.equals(payType, "wechat")) {
            processor = new WechatPayProcessor(context);
        } else if (TextUtils.equals(payType, "mobile")) {
            processor = new MobilePayProcessor(context);
        }
    }


    /**
     * Maps the channel name to an analytics event name. An empty name, or one other than the three
     * known values, records nothing.
     */
    private void recordPaymentEvent(String payType) {
        if (!TextUtils.isEmpty(payType)) {
            UserEvent userEvent = null;
            if (TextUtils.equals(payType, "alipay")) {
                userEvent = new UserEvent("pay_by_ali");
            } else if (TextUtils.equals(payType, "wechat")) {
                userEvent = new UserEvent("pay_by_wx");
            } else if (TextUtils.equals(payType, "mobile")) {
                userEvent = new UserEvent("pay_by_mobile");
            }
            if (null != userEvent) {
                userEvent.addEventArgs("status", "start");
                UserEventHandler.addEvent(userEvent);
            }
        }
    }


    @Override
    public String getName() {
        return processor.getName();
    }

    @Override
    public void pay() {
        // Logging comes before delegation, so the start event is recorded even if the order
        // submission fails afterwards.
        recordPaymentEvent(processor.getName());
        processor.pay();
    }

    @Override
    public void setOrderInfo(OrderInfo orderInfo) {
        processor.setOrderInfo(orderInfo);
    }

}
