/*
 * Holds a host with its ttl, a list of IP strings and a code; only getIps is exposed, and it
 * returns the stored array itself.
 */
package com.obbelix.bangbang.model;

public class HttpdnsModel extends BBObject {
	private static final long serialVersionUID = -5305334294464426332L;
	/**
	 * HTTP状态码
	 */
	private int code;

	private String host;

	private int ttl;

	private String[] ips;

	/**
	 * @return the ips
	 */
	public String[] getIps() {
		return ips;
	}
}
