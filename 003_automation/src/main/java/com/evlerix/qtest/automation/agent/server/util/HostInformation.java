/*
 * Mutable holder for a host's name, IP address and MAC address. Each field has a plain setter plus
 * a fluent with-method that calls the setter and returns this, so several values can be chained on
 * one instance. toString prints all three, showing null for any field not yet set.
 */
package com.evlerix.qtest.automation.agent.server.util;

public class HostInformation {
	private String hostname;
	private String ipAddress;
	private String macAddress;

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	/**
	 * Goes through the setter, so a subclass override of setHostname also applies when chaining.
	 */
	public HostInformation withHostname(String hostname) {
		setHostname(hostname);
		return this;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public HostInformation withIpAddress(String ipAddress) {
		setIpAddress(ipAddress);
		return this;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public HostInformation withMacAddress(String macAddress) {
		setMacAddress(macAddress);
		return this;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("HostInformation{");
		sb.append("hostname='").append(hostname).append('\'');
		sb.append(", ipAddress='").append(ipAddress).append('\'');
		sb.append(", macAddress='").append(macAddress).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
