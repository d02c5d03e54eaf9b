/*
 * Serializable value object for a project with an id, a name and a url. Unlike the domain entities
 * it is not a PersistentObject and keeps its own id field. Each with- method sets one field and
 * returns this.
 */
package com.evlerix.qtest.automation.agent.server.domain;

import java.io.Serializable;

/**
 * A project on the remote server that an agent reports to.
 */
public class QTestProject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;
	private String url;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public QTestProject withId(Long id) {
		this.id = id;
		return this;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public QTestProject withName(String name) {
		this.name = name;
		return this;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public QTestProject withUrl(String url) {
		this.url = url;
		return this;
	}
}
