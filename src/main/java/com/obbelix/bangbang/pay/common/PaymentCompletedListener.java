/*
 * Callback a PaymentProcessor invokes through notifyCompleted with the channel's result.
 */
package com.obbelix.bangbang.pay.common;

public interface PaymentCompletedListener {

    public void onPaymentCompleted(PaymentResult result);

}
