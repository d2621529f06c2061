/*
 * Holds a single order status code, read through getStatus.
 */
package com.obbelix.bangbang.model;

public class OrderStatus extends BBObject {

	private static final long serialVersionUID = -2923459591744012946L;
	private int status; // 订单状态 0：答疑中 1：答疑完成 2：答疑中断 
	
	public int getStatus() {
		return status;
	}

}
