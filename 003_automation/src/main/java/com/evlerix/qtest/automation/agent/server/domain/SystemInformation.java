/*
 * Mutable run-time snapshot of this host. The addresses have only plain setters, while uuid,
 * serverId and connected have both setters and chained with- methods. registered can be changed
 * only through withRegistered.
 */
package com.evlerix.qtest.automation.agent.server.domain;

/**
 * What this host knows about itself at run time: addresses, guid, the server's id for it and
 * whether the server answered the last ping.
 */
public class SystemInformation {

	private String macAddress;
	private String ipAddress;
	private String uuid;
	private Long serverId;
	private boolean connected;
	private boolean registered;

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public SystemInformation withUuid(String uuid) {
		this.uuid = uuid;
		return this;
	}

	public Long getServerId() {
		return serverId;
	}

	public void setServerId(Long serverId) {
		this.serverId = serverId;
	}

	public SystemInformation withServerId(Long serverId) {
		this.serverId = serverId;
		return this;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	/**
	 * Takes a Boolean and maps null to false via Boolean.TRUE.equals, so a missing value never
	 * unboxes into a NullPointerException.
	 */
	public SystemInformation withConnected(Boolean connected) {
		this.connected = Boolean.TRUE.equals(connected);
		return this;
	}

	public boolean isRegistered() {
		return registered;
	}

	/**
	 * Uses the same null-to-false mapping as withConnected. There is no plain setter, so this is
	 * the only way to change registered.
	 */
	public SystemInformation withRegistered(Boolean registered) {
		this.registered = Boolean.TRUE.equals(registered);
		return this;
	}
}
