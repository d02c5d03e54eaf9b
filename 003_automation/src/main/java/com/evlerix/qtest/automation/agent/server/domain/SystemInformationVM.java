/*
 * View object that is built by chaining and then read. Every field has a getter and a with- method
 * that returns this, and none has a plain setter. Unlike SystemInformation it carries serverUrl
 * instead of serverId. Its flags are primitive booleans, so a caller copying from a Boolean source
 * must unbox it first.
 */
package com.evlerix.qtest.automation.agent.server.domain;

/**
 * The JSON of /system/info.
 */
public class SystemInformationVM {

	private boolean connected;
	private String ipAddress;
	private String macAddress;
	private boolean registered;
	private String uuid;
	private String serverUrl;

	public boolean isConnected() {
		return connected;
	}

	public SystemInformationVM withConnected(boolean connected) {
		this.connected = connected;
		return this;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public SystemInformationVM withIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
		return this;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public SystemInformationVM withMacAddress(String macAddress) {
		this.macAddress = macAddress;
		return this;
	}

	public boolean isRegistered() {
		return registered;
	}

	public SystemInformationVM withRegistered(boolean registered) {
		this.registered = registered;
		return this;
	}

	public String getUuid() {
		return uuid;
	}

	public SystemInformationVM withUuid(String uuid) {
		this.uuid = uuid;
		return this;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public SystemInformationVM withServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
		return this;
	}
}
