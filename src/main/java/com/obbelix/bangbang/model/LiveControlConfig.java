/*
 * Holds a list of hosts, each an IP string and an int port, all read through getters; getHosts
 * returns the stored list itself, not a copy.
 */
package com.obbelix.bangbang.model;

import java.io.Serializable;
import java.util.List;

public class LiveControlConfig extends BBObject {
	
	private static final long serialVersionUID = 7447474051929757630L;
	
	private List<LiveControlHost> hosts;
	

	public List<LiveControlHost> getHosts() {
		return hosts;
	}
	
	public static class LiveControlHost implements Serializable {
		private static final long serialVersionUID = 4650582931446764935L;
		
		private String ip;
		private int port;
		
		public String getIp() {
			return ip;
		}
		public int getPort() {
			return port;
		}
	}
	
}
