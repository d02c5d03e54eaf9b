/*
 * Plain holder of the register form's fields, with getters and setters and no validation or
 * defaults.
 */
package com.evlerix.qtest.automation.agent.server.domain;

/**
 * The register form: the remote server's URL, a login on it and the name this host gets there.
 */
public class Registration {

	private String url;
	private String username;
	private String password;
	private String fullName;
	private String hostName;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	/**
	 * Leaves the password out, so printing or logging a Registration never shows it.
	 */
	@Override
	public String toString() {
		return "Registration [url=" + url + ", username=" + username + ", fullName=" + fullName + ", hostName="
				+ hostName + "]";
	}
}
