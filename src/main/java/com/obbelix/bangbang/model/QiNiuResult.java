/*
 * Result with a key and a hash; only the key is readable.
 */
package com.obbelix.bangbang.model;

import java.io.Serializable;

public class QiNiuResult implements Serializable{
	private static final long serialVersionUID = -229980283380188495L;

	private String key;
	
	private String hash;

	public String getKey() {
		return key;
	}
	
}
