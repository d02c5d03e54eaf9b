// Stand-in for the remote test-management server's client SDK: creates a test case in a project.
package org.qas.qtest.api.services.design.model;

public class CreateAutomationTestCaseRequest {

    private AutomationTestCase automationTestCase;
    private Long projectId;

    public AutomationTestCase getAutomationTestCase() {
        return automationTestCase;
    }

    public void setAutomationTestCase(AutomationTestCase automationTestCase) {
        this.automationTestCase = automationTestCase;
    }

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }
}
