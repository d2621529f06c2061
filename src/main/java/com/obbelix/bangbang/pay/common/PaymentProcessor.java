/*
 * Base for channel processors. It keeps the context and the order stored by a subclass's
 * setOrderInfo, and turns the no-argument pay into pay(OrderInfo) on that stored order. Subclasses
 * report results through notifyCompleted, which does nothing when no listener has been set.
 */
package com.obbelix.bangbang.pay.common;

import android.content.Context;

public abstract class PaymentProcessor implements IPaymentProcessor {

    protected OrderInfo orderInfo;
    protected Context context;

    private PaymentCompletedListener completedListener;

    public PaymentProcessor(Context context) {
        this.context = context;
    }

    protected void setCompletedListener(PaymentCompletedListener completedListener) {
        this.completedListener = completedListener;
    }

    protected void notifyCompleted(PaymentResult result) {
        if (null != completedListener) {
            completedListener.onPaymentCompleted(result);
        }
    }

    @Override
    public void pay() {
        pay(orderInfo);
    }


    public abstract void pay(OrderInfo orderInfo);

}
