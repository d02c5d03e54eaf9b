package com.evlerix.qtest.automation.agent.server.domain;

/**
 * The settings page: the host name and the polling interval in minutes.
 */
public class Setting {

	private String hostName;
	private int pollTime;

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public int getPollTime() {
		return pollTime;
	}

	public void setPollTime(int pollTime) {
		this.pollTime = pollTime;
	}
}
