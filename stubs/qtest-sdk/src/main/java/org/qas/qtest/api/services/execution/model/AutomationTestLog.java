// Stand-in for the remote test-management server's client SDK: the result of one test run, with its steps and attachments.
package org.qas.qtest.api.services.execution.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.qas.qtest.api.internal.Json;
import org.qas.qtest.api.services.attachment.model.Attachment;

public class AutomationTestLog {

    private Long testCaseId;
    private Long testCaseVersionId;
    private String name;
    private String automationContent;
    private String status;
    private Date executionStartDate;
    private Date executionEndDate;
    private final List<AutomationTestStepLog> testStepLogs = new ArrayList<AutomationTestStepLog>();
    private final List<Attachment> attachments = new ArrayList<Attachment>();

    public AutomationTestLog withTestCaseId(Long testCaseId) {
        this.testCaseId = testCaseId;
        return this;
    }

    public AutomationTestLog withTestCaseVersionId(Long testCaseVersionId) {
        this.testCaseVersionId = testCaseVersionId;
        return this;
    }

    public AutomationTestLog withName(String name) {
        this.name = name;
        return this;
    }

    public AutomationTestLog withAutomationContent(String automationContent) {
        this.automationContent = automationContent;
        return this;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getExecutionStartDate() {
        return executionStartDate;
    }

    public void setExecutionStartDate(Date executionStartDate) {
        this.executionStartDate = executionStartDate;
    }

    public Date getExecutionEndDate() {
        return executionEndDate;
    }

    public void setExecutionEndDate(Date executionEndDate) {
        this.executionEndDate = executionEndDate;
    }

    public void addTestStepLog(AutomationTestStepLog testStepLog) {
        testStepLogs.add(testStepLog);
    }

    public void addAttachment(Attachment attachment) {
        attachments.add(attachment);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        Json.put(json, "testCaseId", testCaseId);
        Json.put(json, "testCaseVersionId", testCaseVersionId);
        Json.put(json, "name", name);
        Json.put(json, "automationContent", automationContent);
        Json.put(json, "status", status);
        Json.put(json, "executionStartDate", executionStartDate);
        Json.put(json, "executionEndDate", executionEndDate);
        JSONArray steps = new JSONArray();
        for (AutomationTestStepLog step : testStepLogs) {
            steps.put(step.toJson());
        }
        json.put("testStepLogs", steps);
        JSONArray files = new JSONArray();
        for (Attachment attachment : attachments) {
            files.put(attachment.toJson());
        }
        json.put("attachments", files);
        return json;
    }

    /** Leaves out the attachments' data. */
    @Override
    public String toString() {
        return String.format("AutomationTestLog{name=%s, automationContent=%s, status=%s, steps=%d, attachments=%d}",
                name, automationContent, status, testStepLogs.size(), attachments.size());
    }
}
