// Stand-in for the remote test-management server's client SDK: changes the state of a job.
package org.qas.qtest.api.services.host.model;

public class UpdateJobStatusRequest {

    private Long projectId;
    private Long jobServerId;
    private Status status;

    public UpdateJobStatusRequest withProjectId(Long projectId) {
        this.projectId = projectId;
        return this;
    }

    public UpdateJobStatusRequest withJobServerId(Long jobServerId) {
        this.jobServerId = jobServerId;
        return this;
    }

    public UpdateJobStatusRequest withStatus(Status status) {
        this.status = status;
        return this;
    }

    public Long getProjectId() {
        return projectId;
    }

    public Long getJobServerId() {
        return jobServerId;
    }

    public Status getStatus() {
        return status;
    }
}
