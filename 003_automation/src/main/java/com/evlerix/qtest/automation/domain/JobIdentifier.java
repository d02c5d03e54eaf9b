/*
 * Carries the ids that locate one job run (agent, agent server, job detail, job instance, job
 * server, project and host guid). It renders them as log locators, a URN and environment
 * variables. The setters and with-methods are package-private, so the value is filled in within
 * this package, for example by JobInstance.jobIdentity, and is read-only from outside. It is
 * serializable and usable as a hash key once every field is set, because equals and hashCode use
 * all seven fields.
 */
package com.evlerix.qtest.automation.domain;

import com.evlerix.qtest.automation.util.command.EnvironmentVariableContext;

import java.io.File;
import java.io.Serializable;

public class JobIdentifier implements Serializable {
    private static final long serialVersionUID = 8940978434133124918L;
    private Long agentId;
    private Long agentServerId;
    private Long jobDetailId;
    private Long jobInstanceId;
    private Long jobServerId;
    private Long projectId;
    private String hostGuid;

    public JobIdentifier() {
    }

    public Long getAgentId() {
        return agentId;
    }

    /**
     * Package-private setter; each with-method below calls its setter and returns this for
     * chaining.
     */
    void setAgentId(final Long agentId) {
        this.agentId = agentId;
    }

    JobIdentifier withAgentId(final Long agentId) {
        setAgentId(agentId);
        return this;
    }

    public Long getAgentServerId() {
        return agentServerId;
    }

    void setAgentServerId(final Long agentServerId) {
        this.agentServerId = agentServerId;
    }

    JobIdentifier withAgentServerId(final Long agentServerId) {
        setAgentServerId(agentServerId);
        return this;
    }

    public Long getJobDetailId() {
        return jobDetailId;
    }

    void setJobDetailId(final Long jobDetailId) {
        this.jobDetailId = jobDetailId;
    }

    JobIdentifier withJobDetailId(final Long jobDetailId) {
        setJobDetailId(jobDetailId);
        return this;
    }

    public Long getJobInstanceId() {
        return jobInstanceId;
    }

    void setJobInstanceId(final Long jobInstanceId) {
        this.jobInstanceId = jobInstanceId;
    }

    JobIdentifier withJobInstanceId(final Long jobInstanceId) {
        setJobInstanceId(jobInstanceId);
        return this;
    }

    public Long getJobServerId() {
        return jobServerId;
    }

    void setJobServerId(final Long jobServerId) {
        this.jobServerId = jobServerId;
    }

    JobIdentifier withJobServerId(final Long jobServerId) {
        setJobServerId(jobServerId);
        return this;
    }

    public Long getProjectId() {
        return projectId;
    }

    void setProjectId(final Long projectId) {
        this.projectId = projectId;
    }

    JobIdentifier withProjectId(final Long projectId) {
        setProjectId(projectId);
        return this;
    }

    public String getHostGuid() {
        return hostGuid;
    }

    void setHostGuid(final String hostGuid) {
        this.hostGuid = hostGuid;
    }

    JobIdentifier withHostGuid(final String hostGuid) {
        setHostGuid(hostGuid);
        return this;
    }

    /**
     * Always joins with '/', whatever the platform, and a null id prints as the text null.
     * Example: agent 5, project 7, instance 42 gives 5/7/42.
     */
    public String logLocatorForDisplay() {
        return String.format("%s/%s/%s",
                String.valueOf(agentId),
                String.valueOf(projectId),
                String.valueOf(jobInstanceId));
    }

    /**
     * Returns the log locator for the given file.
     *
     * @param fileName name of the file to lookup
     * @return the locator to use for the given name
     */
    public String logLocatorFor(String fileName) {
        // Drops one leading slash so the name stays a relative last segment; only a single slash
        // is removed, so '//a' becomes '/a'.
        if (fileName.startsWith("/")) {
            fileName = fileName.substring(1);
        }
        // Uses the platform File.separator, unlike logLocatorForDisplay. Example where the
        // separator is '/': agent 5, project 7, instance 42 and '/out.log' give 5/7/42/out.log; on
        // Windows the separators are backslashes.
        return String.format("%s" + File.separator + "%s" + File.separator + "%s" + File.separator + "%s",
                String.valueOf(agentId),
                String.valueOf(projectId),
                String.valueOf(jobInstanceId),
                fileName);
    }

    /**
     * Lists the ids in the order instance, project, agent, the reverse of the log locators;
     * DefaultJobPlan.getName returns this string. Example: instance 42, project 7, agent 5 ends in
     * job-id:42:7:5.
     */
    public String asUrn() {
        return String.format("urn:x-automation.qtest.evlerix.com:job-id:%s:%s:%s",
                String.valueOf(jobInstanceId),
                String.valueOf(projectId),
                String.valueOf(agentId));
    }

    /**
     * Exports five variables; agentId and jobDetailId are not among them. Ids pass through
     * String.valueOf, so a null id becomes the text null, while hostGuid is passed as it is. Each
     * call uses the three-argument withProperty with false.
     */
    public void populateEnvironmentVariables(EnvironmentVariableContext variableContext) {
        variableContext.withProperty("JOB_INSTANCE_ID", String.valueOf(jobInstanceId), false);
        variableContext.withProperty("HOST_GUID", hostGuid, false);
        variableContext.withProperty("PROJECT_ID", String.valueOf(projectId), false);
        variableContext.withProperty("AGENT_SERVER_ID", String.valueOf(agentServerId), false);
        variableContext.withProperty("JOB_SERVER_ID", String.valueOf(jobServerId), false);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Uses instanceof rather than an exact class check, so a subclass instance can compare
        // equal.
        if (!(o instanceof JobIdentifier)) {
            return false;
        }

        JobIdentifier that = (JobIdentifier) o;

        // Every field is dereferenced, so each must be set before comparing, and all seven must
        // match.
        if (!agentId.equals(that.agentId)) {
            return false;
        }
        if (!agentServerId.equals(that.agentServerId)) {
            return false;
        }
        if (!hostGuid.equals(that.hostGuid)) {
            return false;
        }
        if (!jobDetailId.equals(that.jobDetailId)) {
            return false;
        }
        if (!jobInstanceId.equals(that.jobInstanceId)) {
            return false;
        }
        if (!jobServerId.equals(that.jobServerId)) {
            return false;
        }
        return projectId.equals(that.projectId);

    }

    @Override
    public int hashCode() {
        // Combines all seven fields with the factor 31, consistent with equals; like equals, it
        // needs every field set.
        int result = agentId.hashCode();
        result = 31 * result + agentServerId.hashCode();
        result = 31 * result + jobDetailId.hashCode();
        result = 31 * result + jobInstanceId.hashCode();
        result = 31 * result + jobServerId.hashCode();
        result = 31 * result + projectId.hashCode();
        result = 31 * result + hostGuid.hashCode();
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("JobIdentifier{");
        sb.append("agentId=").append(agentId);
        sb.append(", agentServerId=").append(agentServerId);
        sb.append(", jobDetailId=").append(jobDetailId);
        sb.append(", jobInstanceId=").append(jobInstanceId);
        sb.append(", jobServerId=").append(jobServerId);
        sb.append(", projectId=").append(projectId);
        sb.append(", hostGuid='").append(hostGuid).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
