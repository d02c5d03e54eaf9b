// Stand-in for the remote test-management server's client SDK: one test run of a job, with the test it runs.
package org.qas.qtest.api.services.host.model;

import org.json.JSONObject;
import org.qas.qtest.api.internal.Json;

public class AutomationMaterial {

    private Long testRunId;
    private Long testCaseId;
    private Long testCaseVersionId;
    private String automationContent;
    private String testCaseName;

    public Long getTestRunId() {
        return testRunId;
    }

    public Long getTestCaseId() {
        return testCaseId;
    }

    public Long getTestCaseVersionId() {
        return testCaseVersionId;
    }

    /** "Class" or "Class#method"; never null. */
    public String getAutomationContent() {
        return automationContent;
    }

    public String getTestCaseName() {
        return testCaseName;
    }

    public static AutomationMaterial fromJson(JSONObject json) {
        AutomationMaterial material = new AutomationMaterial();
        material.testRunId = Json.getLong(json, "testRunId");
        material.testCaseId = Json.getLong(json, "testCaseId");
        material.testCaseVersionId = Json.getLong(json, "testCaseVersionId");
        String content = Json.getString(json, "automationContent");
        material.automationContent = content == null ? "" : content;
        material.testCaseName = Json.getString(json, "testCaseName");
        return material;
    }
}
