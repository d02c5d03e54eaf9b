// Stand-in for the remote test-management server's client SDK: sends a test log for a test run.
package org.qas.qtest.api.services.execution.model;

public class AutomationTestLogRequest {

    private AutomationTestLog automationTestLog;
    private Long projectId;
    private Long testRunId;

    public AutomationTestLogRequest withAutomationTestLog(AutomationTestLog automationTestLog) {
        this.automationTestLog = automationTestLog;
        return this;
    }

    public AutomationTestLogRequest withProjectId(Long projectId) {
        this.projectId = projectId;
        return this;
    }

    public AutomationTestLogRequest withTestRunId(Long testRunId) {
        this.testRunId = testRunId;
        return this;
    }

    public AutomationTestLog getAutomationTestLog() {
        return automationTestLog;
    }

    public Long getProjectId() {
        return projectId;
    }

    public Long getTestRunId() {
        return testRunId;
    }

    @Override
    public String toString() {
        return String.format("AutomationTestLogRequest{projectId=%s, testRunId=%s, %s}", projectId, testRunId, automationTestLog);
    }
}
