/*
 * Mutable record of one scheduled job run, stored as a PersistentObject whose id serves as the job
 * instance id. Fields are set through setters or chained with-methods. jobIdentity copies the ids
 * into a fresh JobIdentifier, which is then used for log locators, URNs and environment variables.
 * Instances sort by scheduled date, while equality and hashing use the persistent identity plus
 * the ids and result.
 */
package com.evlerix.qtest.automation.domain;

import java.io.Serializable;
import java.util.Date;

public class JobInstance extends PersistentObject implements Serializable, Comparable<JobInstance>, Cloneable {
    private static final long serialVersionUID = 5803396698310551439L;
    private Long agentId;
    private Long agentServerId;
    private Long projectId;
    private Long jobDetailId;
    /**
     * Defaults to UNKNOWN, so a new instance has a result before the run finishes.
     */
    private JobResult result = JobResult.UNKNOWN;
    private String hostGuid;
    private Date scheduledDate;
    private Date completedDate;
    private Long jobServerId;
    private String logPath;

    public JobInstance() {
    }

    /**
     * Orders by scheduledDate alone, earliest first, and needs both dates set. It ignores the
     * fields equals uses, so runs with the same scheduled date compare as 0.
     */
    @Override
    public int compareTo(final JobInstance jobInstance) {
        return this.scheduledDate.compareTo(jobInstance.scheduledDate);
    }

    public Long getAgentId() {
        return agentId;
    }

    public void setAgentId(final Long agentId) {
        this.agentId = agentId;
    }

    public JobInstance withAgentId(final Long agentId) {
        setAgentId(agentId);
        return this;
    }

    public Long getAgentServerId() {
        return agentServerId;
    }

    public void setAgentServerId(final Long agentServerId) {
        this.agentServerId = agentServerId;
    }

    public JobInstance withAgentServerId(final Long agentServerId) {
        setAgentServerId(agentServerId);
        return this;
    }

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(final Long projectId) {
        this.projectId = projectId;
    }

    public JobInstance withProjectId(final Long projectId) {
        setProjectId(projectId);
        return this;
    }

    public Long getJobDetailId() {
        return jobDetailId;
    }

    public void setJobDetailId(final Long jobDetailId) {
        this.jobDetailId = jobDetailId;
    }

    public JobInstance withJobDetailId(final Long jobDetailId) {
        setJobDetailId(jobDetailId);
        return this;
    }

    public JobResult getResult() {
        return result;
    }

    public void setResult(final JobResult result) {
        this.result = result;
    }

    public JobInstance withResult(final JobResult result) {
        setResult(result);
        return this;
    }

    public String getHostGuid() {
        return hostGuid;
    }

    public void setHostGuid(final String hostGuid) {
        this.hostGuid = hostGuid;
    }

    public JobInstance withHostGuid(final String hostGuid) {
        setHostGuid(hostGuid);
        return this;
    }

    public Date getScheduledDate() {
        return scheduledDate;
    }

    public void setScheduledDate(final Date scheduledDate) {
        this.scheduledDate = scheduledDate;
    }

    public JobInstance withScheduledDate(final Date scheduledDate) {
        setScheduledDate(scheduledDate);
        return this;
    }

    public Date getCompletedDate() {
        return completedDate;
    }

    public void setCompletedDate(final Date completedDate) {
        this.completedDate = completedDate;
    }

    public JobInstance withCompleteDate(final Date completedDate) {
        setCompletedDate(completedDate);
        return this;
    }

    public Long getJobServerId() {
        return jobServerId;
    }

    public void setJobServerId(final Long jobServerId) {
        this.jobServerId = jobServerId;
    }

    public JobInstance withJobServerId(final Long jobServerId) {
        setJobServerId(jobServerId);
        return this;
    }

    public String getLogPath() {
        return logPath;
    }

    public void setLogPath(final String logPath) {
        this.logPath = logPath;
    }

    public JobInstance withLogPath(final String logPath) {
        setLogPath(logPath);
        return this;
    }

    /**
     * Copies the ids into a new JobIdentifier, with this object's inherited id as the job instance
     * id; result, dates and logPath are not carried. Each call builds a separate object, so later
     * setter calls here do not change an identifier already returned.
     */
    public JobIdentifier jobIdentity() {
        return new JobIdentifier()
                .withAgentServerId(agentServerId)
                .withAgentId(agentId)
                .withHostGuid(hostGuid)
                .withJobDetailId(jobDetailId)
                .withJobInstanceId(this.id)
                .withJobServerId(jobServerId)
                .withProjectId(projectId);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // instanceof lets subclass instances pass this check; super.equals then compares the
        // PersistentObject part before the fields here.
        if (!(o instanceof JobInstance)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        JobInstance that = (JobInstance) o;

        // Each field is dereferenced and must be set. Dates and logPath take no part in equality,
        // so instances that differ only in those are equal.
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
        if (!jobServerId.equals(that.jobServerId)) {
            return false;
        }
        if (!projectId.equals(that.projectId)) {
            return false;
        }
        return result == that.result;

    }

    @Override
    public int hashCode() {
        // Starts from the PersistentObject hash and folds in the same fields equals compares, so
        // equal instances hash alike; the local is named result1 because result is a field.
        int result1 = super.hashCode();
        result1 = 31 * result1 + agentId.hashCode();
        result1 = 31 * result1 + agentServerId.hashCode();
        result1 = 31 * result1 + projectId.hashCode();
        result1 = 31 * result1 + jobDetailId.hashCode();
        result1 = 31 * result1 + result.hashCode();
        result1 = 31 * result1 + hostGuid.hashCode();
        result1 = 31 * result1 + jobServerId.hashCode();
        return result1;
    }

    /**
     * Lists scheduledDate but not completedDate.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("JobInstance{");
        sb.append("agentId=").append(agentId);
        sb.append(", agentServerId=").append(agentServerId);
        sb.append(", projectId=").append(projectId);
        sb.append(", jobDetailId=").append(jobDetailId);
        sb.append(", result=").append(result);
        sb.append(", hostGuid='").append(hostGuid).append('\'');
        sb.append(", scheduledDate=").append(scheduledDate);
        sb.append(", logPath='").append(logPath).append('\'');
        sb.append(", jobServerId=").append(jobServerId);
        sb.append('}');
        return sb.toString();
    }
}
