package com.evlerix.qtest.automation.agent.server.domain;

import com.evlerix.qtest.automation.domain.PersistentObject;
import com.evlerix.qtest.automation.domain.execution.ExecutionMode;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * An automation agent of this host: which tests to run, with which framework and how. The
 * execution mode is stored as its JSON text.
 */
public class Agent extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String name;
	private QTestProject project;
	private Long projectId;
	private Framework framework;
	private Boolean active;
	private String hostGuid;
	private Long serverId;
	private String testDirectory;
	private String libraryDirectory;
	private String includePattern;
	private String excludePattern;
	private Boolean scanJar;
	private ExecutionMode executionMode;
	private String lastLogPath;

	public Agent withId(Long id) {
		setId(id);
		return this;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Agent withName(String name) {
		this.name = name;
		return this;
	}

	public QTestProject getProject() {
		return project;
	}

	public void setProject(QTestProject project) {
		this.project = project;
	}

	public Agent withProject(QTestProject project) {
		this.project = project;
		return this;
	}

	public Long getProjectId() {
		return projectId;
	}

	public void setProjectId(Long projectId) {
		this.projectId = projectId;
	}

	public Framework getFramework() {
		return framework;
	}

	public void setFramework(Framework framework) {
		this.framework = framework;
	}

	public Agent withFramework(Framework framework) {
		this.framework = framework;
		return this;
	}

	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	public Agent withActive(Boolean active) {
		this.active = active;
		return this;
	}

	public String getHostGuid() {
		return hostGuid;
	}

	public void setHostGuid(String hostGuid) {
		this.hostGuid = hostGuid;
	}

	public Long getServerId() {
		return serverId;
	}

	public void setServerId(Long serverId) {
		this.serverId = serverId;
	}

	public String getTestDirectory() {
		return testDirectory;
	}

	public void setTestDirectory(String testDirectory) {
		this.testDirectory = testDirectory;
	}

	public String getLibraryDirectory() {
		return libraryDirectory;
	}

	public void setLibraryDirectory(String libraryDirectory) {
		this.libraryDirectory = libraryDirectory;
	}

	public String getIncludePattern() {
		return includePattern;
	}

	public void setIncludePattern(String includePattern) {
		this.includePattern = includePattern;
	}

	public String getExcludePattern() {
		return excludePattern;
	}

	public void setExcludePattern(String excludePattern) {
		this.excludePattern = excludePattern;
	}

	public Boolean getScanJar() {
		return scanJar;
	}

	public void setScanJar(Boolean scanJar) {
		this.scanJar = scanJar;
	}

	public ExecutionMode getExecutionMode() {
		return executionMode;
	}

	public void setExecutionMode(ExecutionMode executionMode) {
		this.executionMode = executionMode;
	}

	@JsonIgnore
	public String getExecutionModeAsString() {
		return executionMode == null ? null : executionMode.toJsonString();
	}

	@JsonIgnore
	public void setExecutionModeAsString(String executionMode) {
		this.executionMode = executionMode == null ? null : ExecutionMode.createExecutionMode(executionMode);
	}

	public String getLastLogPath() {
		return lastLogPath;
	}

	public void setLastLogPath(String lastLogPath) {
		this.lastLogPath = lastLogPath;
	}

	@Override
	public String toString() {
		return "Agent [id=" + id + ", name=" + name + ", projectId=" + projectId + ", framework=" + framework
				+ ", active=" + active + ", hostGuid=" + hostGuid + ", serverId=" + serverId + "]";
	}
}
