package com.evlerix.qtest.automation.agent.server.domain;

import com.evlerix.qtest.automation.domain.PersistentObject;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The login this host uses on the remote server. The password is kept encrypted.
 */
public class Credential extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String url;
	private String username;
	@JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
	private String password;
	private String fullName;
	private String hostGuid;
	private Boolean active;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Credential withUrl(String url) {
		this.url = url;
		return this;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public Credential withUsername(String username) {
		this.username = username;
		return this;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Credential withPassword(String password) {
		this.password = password;
		return this;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public Credential withFullName(String fullName) {
		this.fullName = fullName;
		return this;
	}

	public String getHostGuid() {
		return hostGuid;
	}

	public void setHostGuid(String hostGuid) {
		this.hostGuid = hostGuid;
	}

	public Credential withHostGuid(String hostGuid) {
		this.hostGuid = hostGuid;
		return this;
	}

	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	public Credential withActive(Boolean active) {
		this.active = active;
		return this;
	}

	@Override
	public String toString() {
		return "Credential [id=" + id + ", url=" + url + ", username=" + username + ", fullName=" + fullName
				+ ", hostGuid=" + hostGuid + ", active=" + active + "]";
	}
}
