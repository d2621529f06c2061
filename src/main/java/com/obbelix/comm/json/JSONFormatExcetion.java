/*
 * Checked exception signalling a JSON parsing failure, optionally carrying a message.
 */
package com.obbelix.comm.json;

/**
 * 该异常是json解析异常
 */
public class JSONFormatExcetion extends java.lang.Exception {
	public JSONFormatExcetion() {
	}

	public JSONFormatExcetion(String msg) {
		super(msg);
	}

}
