/*
 * Persistent name/value pair whose with- methods assign a field and return this same object, so a
 * new entry can be built in one chained expression such as new
 * Dictionary().withName(n).withValue(v).
 */
package com.evlerix.qtest.automation.agent.server.domain;

import com.evlerix.qtest.automation.domain.PersistentObject;

/**
 * A named setting stored in the database, e.g. POLLING_FREQUENCY.
 */
public class Dictionary extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Dictionary withName(String name) {
		this.name = name;
		return this;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Dictionary withValue(String value) {
		this.value = value;
		return this;
	}
}
