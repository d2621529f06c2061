/*
 * Holds a host and port, a user name, a password and a client version, with no accessors.
 */
package com.obbelix.bangbang.model;

public class LiveAccount extends BBObject {


	private static final long serialVersionUID = 1194380037944384129L;
	private String host;
	private int port;
	private String userName;
	private String password;
	private String clientVer;
}
