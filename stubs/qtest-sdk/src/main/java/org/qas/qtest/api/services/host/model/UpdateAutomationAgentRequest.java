// Stand-in for the remote test-management server's client SDK: changes an agent the server holds.
package org.qas.qtest.api.services.host.model;

public class UpdateAutomationAgentRequest {

    private Long projectId;
    private AutomationAgent agent;

    public UpdateAutomationAgentRequest withProjectId(Long projectId) {
        this.projectId = projectId;
        return this;
    }

    public UpdateAutomationAgentRequest withAgent(AutomationAgent agent) {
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
