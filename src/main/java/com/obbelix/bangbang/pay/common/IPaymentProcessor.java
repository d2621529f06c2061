/*
 * Contract for a payment channel: set the order first, then call pay; getName names the channel.
 */
package com.obbelix.bangbang.pay.common;

public interface IPaymentProcessor {

    public String getName();

    public void pay();

    public void setOrderInfo(OrderInfo orderInfo);
}
