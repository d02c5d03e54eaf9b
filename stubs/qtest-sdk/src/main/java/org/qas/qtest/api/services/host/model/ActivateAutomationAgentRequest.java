// Stand-in for the remote test-management server's client SDK: turns an agent on or off on the server.
package org.qas.qtest.api.services.host.model;

public class ActivateAutomationAgentRequest {

    private boolean active;
    private Long projectId;
    private Long agentServerId;
    private Long hostServerId;

    public ActivateAutomationAgentRequest withActive(boolean active) {
        this.active = active;
        return this;
    }

    public ActivateAutomationAgentRequest withProjectId(Long projectId) {
        this.projectId = projectId;
        return this;
    }

    public ActivateAutomationAgentRequest withAgentServerId(Long agentServerId) {
        this.agentServerId = agentServerId;
        return this;
    }

    public ActivateAutomationAgentRequest withHostServerId(Long hostServerId) {
        this.hostServerId = hostServerId;
        return this;
    }

    public boolean isActive() {
        return active;
    }

    public Long getProjectId() {
        return projectId;
    }

    public Long getAgentServerId() {
        return agentServerId;
    }

    public Long getHostServerId() {
        return hostServerId;
    }
}
