/*
 * Persistent record of one framework with two independent flags, installed and downloaded, which
 * are false in a new instance until set. Chained with- methods exist for name and both flags but
 * not for pluginId, which only has a plain setter.
 */
package com.evlerix.qtest.automation.agent.server.domain;

import com.evlerix.qtest.automation.domain.PersistentObject;

/**
 * A test framework agents can run, known by its plugin id (e.g. junit-plugin).
 */
public class Framework extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String name;
	private String pluginId;
	private boolean installed;
	private boolean downloaded;

	public Framework() {
	}

	/**
	 * Sets the id inherited from PersistentObject directly, leaving pluginId null and both flags
	 * false.
	 */
	public Framework(Long id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Framework withName(String name) {
		this.name = name;
		return this;
	}

	public String getPluginId() {
		return pluginId;
	}

	public void setPluginId(String pluginId) {
		this.pluginId = pluginId;
	}

	public boolean isInstalled() {
		return installed;
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}

	public Framework withInstalled(boolean installed) {
		this.installed = installed;
		return this;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	public Framework withDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
		return this;
	}

	@Override
	public String toString() {
		// Lists every field, including the inherited id, for logging.
		return "Framework [id=" + id + ", name=" + name + ", pluginId=" + pluginId + ", installed=" + installed
				+ ", downloaded=" + downloaded + "]";
	}
}
