// Stand-in for the remote test-management server's client SDK: a test case that an automated test carries out.
package org.qas.qtest.api.services.design.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.qas.qtest.api.internal.Json;

public class AutomationTestCase {

    private String name;
    private String automationContent;
    private List<TestStep> testSteps = new ArrayList<TestStep>();

    public void setName(String name) {
        this.name = name;
    }

    public void setAutomationContent(String automationContent) {
        this.automationContent = automationContent;
    }

    public void setTestSteps(List<TestStep> testSteps) {
        this.testSteps = testSteps;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        Json.put(json, "name", name);
        Json.put(json, "automationContent", automationContent);
        JSONArray steps = new JSONArray();
        if (testSteps != null) {
            for (TestStep step : testSteps) {
                steps.put(step.toJson());
            }
        }
        json.put("testSteps", steps);
        return json;
    }

    @Override
    public String toString() {
        return "AutomationTestCase" + toJson();
    }
}
