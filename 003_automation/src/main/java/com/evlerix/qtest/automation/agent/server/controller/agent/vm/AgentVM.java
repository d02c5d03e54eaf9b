/*
 * Carries the agent form fields bound from the save request body, which AgentController validates
 * and passes unchanged to AgentService.saveOrUpdate. It is a plain bean with a getter and setter
 * per field and no logic of its own. Text fields start as empty strings and scanJar as false,
 * while the id, project, framework and mode references start as null, so a body that omits a text
 * field leaves it empty rather than null.
 */
package com.evlerix.qtest.automation.agent.server.controller.agent.vm;

import com.evlerix.qtest.automation.agent.server.domain.QTestProject;

public class AgentVM {
	/**
	 * Null unless the request sends it; the controller passes it on without checking it.
	 */
	private Long agentId;
	private String name = "";
	/**
	 * Bound as a nested QTestProject object from the request body, not as an id.
	 */
	private QTestProject project;
	private Long frameworkId;
	private String testDirectory = "";
	private String libraryDirectory = "";
	private String includePattern = "";
	private String excludePattern = "";
	/**
	 * A Boolean wrapper, so an explicit null in the body replaces the false default and readers
	 * must allow for null.
	 */
	private Boolean scanJar = false;
	/**
	 * Integer rather than a primitive, so it stays null when the body omits it.
	 */
	private Integer modeId;
	private String modeHome = "";
	private String modeOption = "";
	private String command = "";
	private String target = "";
	private String buildFile = "";
	private String goal = "";
	private String pomFile = "";
	private String template = "";

	public Long getAgentId() {
		return agentId;
	}

	public void setAgentId(Long agentId) {
		this.agentId = agentId;
	}

	public QTestProject getProject() {
		return project;
	}

	public void setProject(QTestProject project) {
		this.project = project;
	}

	public Long getFrameworkId() {
		return frameworkId;
	}

	public void setFrameworkId(Long frameworkId) {
		this.frameworkId = frameworkId;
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

	public Integer getModeId() {
		return modeId;
	}

	public void setModeId(Integer modeId) {
		this.modeId = modeId;
	}

	public String getModeHome() {
		return modeHome;
	}

	public void setModeHome(String modeHome) {
		this.modeHome = modeHome;
	}

	public String getModeOption() {
		return modeOption;
	}

	public void setModeOption(String modeOption) {
		this.modeOption = modeOption;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getBuildFile() {
		return buildFile;
	}

	public void setBuildFile(String buildFile) {
		this.buildFile = buildFile;
	}

	public String getGoal() {
		return goal;
	}

	public void setGoal(String goal) {
		this.goal = goal;
	}

	public String getPomFile() {
		return pomFile;
	}

	public void setPomFile(String pomFile) {
		this.pomFile = pomFile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}
}
