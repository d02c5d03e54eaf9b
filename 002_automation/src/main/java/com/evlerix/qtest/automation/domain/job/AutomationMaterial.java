/*
 * Carries one test run's automation data and converts it to and from a JsonObject with camelCase
 * keys. The data is the run, case and case-version ids, the case name and the automation content.
 * Values are set through plain setters or through chaining with-methods that return the same
 * instance. The string form of fromJson parses text and passes it to the JsonObject form. That
 * form copies only the keys that are present, so it can lay new data over an instance that is
 * already filled.
 */
package com.evlerix.qtest.automation.domain.job;

import com.evlerix.qtest.automation.domain.JsonTransformer;

import org.qas.api.internal.util.json.JsonException;
import org.qas.api.internal.util.json.JsonObject;

/**
 * Object holds the automation content of a test run
 *
 */
public class AutomationMaterial implements JsonTransformer<AutomationMaterial> {

    private Long testRunId;

    private Long testCaseId;

    private Long testCaseVersionId;

    private String automationContent;

    private String testCaseName;

    public Long getTestRunId() {
        return testRunId;
    }

    public void setTestRunId(Long testRunId) {
        this.testRunId = testRunId;
    }

    public AutomationMaterial withTestRunId(Long testRunId) {
        setTestRunId(testRunId);
        return this;
    }

    public Long getTestCaseId() {
        return testCaseId;
    }

    public void setTestCaseId(Long testCaseId) {
        this.testCaseId = testCaseId;
    }

    public AutomationMaterial withTestCaseId(Long testCaseId) {
        setTestCaseId(testCaseId);
        return this;
    }

    public String getTestCaseName() {
        return testCaseName;
    }

    public void setTestCaseName(String testCaseName) {
        this.testCaseName = testCaseName;
    }

    public AutomationMaterial withTestCaseName(String testCaseName) {
        setTestCaseName(testCaseName);
        return this;
    }

    public Long getTestCaseVersionId() {
        return testCaseVersionId;
    }

    public void setTestCaseVersionId(Long testCaseVersionId) {
        this.testCaseVersionId = testCaseVersionId;
    }

    public AutomationMaterial withTestCaseVersionId(Long testCaseVersionId) {
        setTestCaseVersionId(testCaseVersionId);
        return this;
    }

    public String getAutomationContent() {
        return automationContent;
    }

    public void setAutomationContent(String automationContent) {
        this.automationContent = automationContent;
    }

    public AutomationMaterial withAutomationContent(String automationContent) {
        setAutomationContent(automationContent);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("AutomationMaterial{");
        sb.append("testRunId=").append(testRunId);
        sb.append(", testCaseId=").append(testCaseId);
        sb.append(", testCaseVersionId=").append(testCaseVersionId);
        sb.append(", automationContent='").append(automationContent).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Serializes through toJson, so a serialization failure yields the text of an empty object
     * rather than an exception.
     */
    public String toJsonString() {
        return this.toJson().toString();
    }

    @Override
    public JsonObject toJson() {
        // All five fields are written under the same keys that fromJson reads, so toJson output
        // fed back into fromJson restores the same values.
        try {
            return new JsonObject()
                    .put("testRunId", testRunId)
                    .put("testCaseId", testCaseId)
                    .put("testCaseVersionId", testCaseVersionId)
                    .put("automationContent", automationContent)
                    .put("testCaseName", testCaseName);
        } catch (JsonException ex) {
            // Any JsonException during building discards the partial output and returns an empty
            // object, so callers never see the exception.
            return new JsonObject();
        }
    }

    /**
     * Text that fails to parse is ignored and this instance is returned unchanged, so a caller
     * cannot tell bad input from an empty object.
     */
    public AutomationMaterial fromJson(String json) {
        try {
            fromJson(new JsonObject(json));
        } catch (JsonException ignored) {
        }
        return this;
    }

    @Override
    public AutomationMaterial fromJson(JsonObject json) {
        // Each field is set only when its key exists, and missing keys keep whatever value the
        // instance already had; for example {"testCaseName":"x"} changes only testCaseName.
        if (json.has("testRunId")) {
            setTestRunId(json.optLong("testRunId"));
        }
        if (json.has("testCaseId")) {
            setTestCaseId(json.optLong("testCaseId"));
        }
        if (json.has("testCaseVersionId")) {
            setTestCaseVersionId(json.optLong("testCaseVersionId"));
        }
        if (json.has("automationContent")) {
            setAutomationContent(json.optString("automationContent"));
        }
        if (json.has("testCaseName")) {
            setTestCaseName(json.optString("testCaseName"));
        }
        return this;
    }
}
