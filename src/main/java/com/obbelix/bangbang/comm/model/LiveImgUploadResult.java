/*
 * Holds an order id and an image URL; only the URL has a getter.
 */
package com.obbelix.bangbang.comm.model;

/**
 * 直播模型
 *
 */
public class LiveImgUploadResult extends BBObject {

	private static final long serialVersionUID = -7505548729353915831L;
	
	private String orderId;
	private String imgUrl;
	
	public String getImgUrl() {
		return imgUrl;
	}

}
