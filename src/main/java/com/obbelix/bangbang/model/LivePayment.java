/*
 * Payment result holding an order number and a pay string, both read-only through getters.
 */
package com.obbelix.bangbang.model;

public class LivePayment extends BBObject {
	private static final long serialVersionUID = -8048363986942431695L;
	
	private String orderNo;
	private String payStr;
	
	public String getOrderNo() {
		return orderNo;
	}
	
	public String getPayStr() {
		return payStr;
	}
}
