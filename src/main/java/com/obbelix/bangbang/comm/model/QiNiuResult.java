/*
 * Upload response data made of two strings, a hash and a key, read and written through plain
 * accessors.
 */
package com.obbelix.bangbang.comm.model;

import java.io.Serializable;

/**
 * 备注：七牛上传返回结果
 */
public class QiNiuResult implements Serializable {
	
	private String hash;
	
	private String key;

	public String getHash() {
		return hash;
	}

	public String getKey() {
		return key;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public void setKey(String key) {
		this.key = key;
	}
	
	
}
