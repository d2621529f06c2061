/*
 * One purchase record with amount, time, balance, days, status and a refund-failure amount kept as
 * text.
 */
package com.obbelix.bangbang.model;

import android.text.TextUtils;

public class PurchaseRecordListItemBean extends BBObject {
	
	private static final long serialVersionUID = -2759228207019892883L;
	
	private String amount; // 购买金额
	private String balance;
	private String createTime; // 购买时间
	private String refundFailAmount; // 退款失败金额
	public int days; // 本次购买的天数
	public int status = 0;
	
	public String getAmount() {
		return amount;
	}
	
	public String getCreateTime() {
		return createTime;
	}
	
	/**
	 * Null, empty or non-integer text gives 0, e.g. "30" gives 30 and "1.5" gives 0.
	 */
	public int getRefundFailAmount() {
		int amount = 0;
		if (!TextUtils.isEmpty(refundFailAmount)) {
			try {
				amount = Integer.parseInt(refundFailAmount);
			} catch (NumberFormatException e) {
			}
		}
		return amount;
	}

}
