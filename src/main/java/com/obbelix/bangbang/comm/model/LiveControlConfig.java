/*
 * Carries a list of hosts, each an IP string and an int port, kept as plain get and set fields.
 */
package com.obbelix.bangbang.comm.model;

import java.io.Serializable;
import java.util.List;

public class LiveControlConfig extends BBObject {
	
	private List<LiveControlHost> hosts;
	
	public List<LiveControlHost> getHosts() {
		return hosts;
	}

	public void setHosts(List<LiveControlHost> hosts) {
		this.hosts = hosts;
	}

	/**
	 * Static nested class, so a host can be built and serialized without an outer config instance.
	 */
	public static class LiveControlHost implements Serializable{

		private String ip;
		
		private int port;

		public String getIp() {
			return ip;
		}

		public int getPort() {
			return port;
		}

		public void setIp(String ip) {
			this.ip = ip;
		}

		public void setPort(int port) {
			this.port = port;
		}

	}
	
}
