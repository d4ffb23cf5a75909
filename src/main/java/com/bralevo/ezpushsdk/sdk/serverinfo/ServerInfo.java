/*
 * Holds one process-wide, eagerly created set of server host, port and SSL flag, filled through
 * setters and reached through getInstance.
 */
package com.bralevo.ezpushsdk.sdk.serverinfo;

public class ServerInfo {

	private static ServerInfo instance = new ServerInfo();
	
	private String EZPUSH_SERVER_IP;
	/**
	 * A boxed Integer, so it stays null until set; unboxing it before then throws.
	 */
	private Integer EZPUSH_SERVER_PORT;
	private boolean EZPUSH_SSL;
	
	public String getEZPUSH_SERVER_IP() {
		return EZPUSH_SERVER_IP;
	}

	public void setEZPUSH_SERVER_IP(String eZPUSH_SERVER_IP) {
		EZPUSH_SERVER_IP = eZPUSH_SERVER_IP;
	}

	public Integer getEZPUSH_SERVER_PORT() {
		return EZPUSH_SERVER_PORT;
	}

	public void setEZPUSH_SERVER_PORT(Integer eZPUSH_SERVER_PORT) {
		EZPUSH_SERVER_PORT = eZPUSH_SERVER_PORT;
	}

	public boolean isEZPUSH_SSL() {
		return EZPUSH_SSL;
	}

	public void setEZPUSH_SSL(boolean eZPUSH_SSL) {
		EZPUSH_SSL = eZPUSH_SSL;
	}

	public static ServerInfo getInstance() {
		return instance;
	}
	
	private ServerInfo() {}

}
