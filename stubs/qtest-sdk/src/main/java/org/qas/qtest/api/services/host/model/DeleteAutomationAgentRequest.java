// Stand-in for the remote test-management server's client SDK: removes an agent from the server.
package org.qas.qtest.api.services.host.model;

public class DeleteAutomationAgentRequest {

    private Long agentServerId;
    private Long hostServerId;
    private Long projectId;

    public DeleteAutomationAgentRequest withAgentServerId(Long agentServerId) {
        this.agentServerId = agentServerId;
        return this;
    }

    public DeleteAutomationAgentRequest withHostServerId(Long hostServerId) {
        this.hostServerId = hostServerId;
        return this;
    }

    public DeleteAutomationAgentRequest withProjectId(Long projectId) {
        this.projectId = projectId;
        return this;
    }

    public Long getAgentServerId() {
        return agentServerId;
    }

    public Long getHostServerId() {
        return hostServerId;
    }

    public Long getProjectId() {
        return projectId;
    }
}
