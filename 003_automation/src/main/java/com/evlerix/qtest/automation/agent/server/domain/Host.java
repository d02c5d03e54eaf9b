/*
 * Persistent record of this host's identity, with a plain setter and a chained with- method for
 * every field. register is a boxed Boolean, so unlike a primitive flag it stays null until
 * something sets it.
 */
package com.evlerix.qtest.automation.agent.server.domain;

import com.evlerix.qtest.automation.domain.PersistentObject;

/**
 * This machine as registered with the remote server: its guid and the server's id for it.
 */
public class Host extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String guid;
	private String name;
	private Boolean register;
	private Long serverId;

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public Host withGuid(String guid) {
		this.guid = guid;
		return this;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Host withName(String name) {
		this.name = name;
		return this;
	}

	/**
	 * Returns the boxed value, so using it where a boolean is needed throws NullPointerException
	 * while register is still null.
	 */
	public Boolean isRegister() {
		return register;
	}

	public void setRegister(Boolean register) {
		this.register = register;
	}

	public Host withRegister(Boolean register) {
		this.register = register;
		return this;
	}

	public Long getServerId() {
		return serverId;
	}

	public void setServerId(Long serverId) {
		this.serverId = serverId;
	}

	public Host withServerId(Long serverId) {
		this.serverId = serverId;
		return this;
	}
}
