// Stand-in for the remote test-management server's client SDK: registers a new agent of a host.
package org.qas.qtest.api.services.host.model;

public class CreateAutomationAgentRequest {

    private Long projectId;
    private AutomationAgent agent;

    public CreateAutomationAgentRequest withProjectId(Long projectId) {
        this.projectId = projectId;
        return this;
    }

    public CreateAutomationAgentRequest withAgent(AutomationAgent agent) {
        this.agent = agent;
        return this;
    }

    public Long getProjectId() {
        return projectId;
    }

    public AutomationAgent getAgent() {
        return agent;
    }
}
