/*
 * Immutable pairing of a payment type string with its result status, set once in the constructor
 * and read only through getters.
 */
package com.obbelix.bangbang.comm.pay;

public class PaymentCompletedEvent {
    private String paymentType;

    public String getPaymentType() {
        return paymentType;
    }

    private PaymentResultStatus result;

    public PaymentResultStatus getResult() {
        return result;
    }

    public PaymentCompletedEvent(String paymentType,
        PaymentResultStatus result) {
        this.paymentType = paymentType;
        this.result = result;
    }
}
