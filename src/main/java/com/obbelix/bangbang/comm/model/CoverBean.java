/*
 * Holds one cover entry: the image URL, the URL to open, and two numbers, time and expireTime. The
 * code sets no units or ranges for either number. Only plain getters and setters; Serializable.
 */
package com.obbelix.bangbang.comm.model;

import java.io.Serializable;

/**
 * 封面
 */
public class CoverBean implements Serializable{
	
	private String imgUrl;
	private String jumpUrl;
	private int time;
	private long expireTime;
	
	
	
	public long getExpireTime() {
		return expireTime;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public String getJumpUrl() {
		return jumpUrl;
	}
	public int getTime() {
		return time;
	}
	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public void setJumpUrl(String jumpUrl) {
		this.jumpUrl = jumpUrl;
	}
	public void setTime(int time) {
		this.time = time;
	}
	
	
	
	
}
