/*
 * Immutable description of a live order to start: its source code, first-order flag and available
 * balance, plus either an order id with an image URL or an online live id.
 */
package com.obbelix.bangbang.model;

import java.io.Serializable;

public class OrderInfo implements Serializable {
	private static final long serialVersionUID = 2079291126090710621L;
	
	private int src; // 问题来源
	private String fid; // 直播订单ID
	private String imgUrl; // 直播图片
	private String aid; // 在线直播id
	private boolean firstOrder; //是否是首次下单用户 
	private int availableBalance; // 可使用余额(直播账户余额+当前可使用优惠券总额)
	
	/**
	 * Image form: sets fid and imgUrl and leaves aid null.
	 */
	public OrderInfo(int src, String fid, String imgUrl, boolean firstOrder, int availableBalance) {
		this.src = src;
		this.fid = fid;
		this.imgUrl = imgUrl;
		this.aid = null;
		this.firstOrder = firstOrder;
		this.availableBalance = availableBalance;
	}
	
	/**
	 * Online form: sets aid and leaves fid and imgUrl null, so callers can tell the two forms
	 * apart by which id is set.
	 */
	public OrderInfo(int src, String aid, boolean firstOrder, int availableBalance) {
		this.src = src;
		this.fid = null;
		this.imgUrl = null;
		this.aid = aid;
		this.firstOrder = firstOrder;
		this.availableBalance = availableBalance;
	}

	public int getSrc() {
		return src;
	}

	public String getFid() {
		return fid;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getAid() {
		return aid;
	}

	public boolean isFirstOrder() {
		return firstOrder;
	}

	public int getAvailableBalance() {
		return availableBalance;
	}
	
}
