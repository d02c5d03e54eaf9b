// Stand-in for the remote test-management server's client SDK: the result of one step (test method) of a test log.
package org.qas.qtest.api.services.execution.model;

import org.json.JSONObject;
import org.qas.qtest.api.internal.Json;

public class AutomationTestStepLog {

    private String description;
    private String expected;
    private String status;

    public AutomationTestStepLog withDescription(String description) {
        this.description = description;
        return this;
    }

    public AutomationTestStepLog withExpected(String expected) {
        this.expected = expected;
        return this;
    }

    public AutomationTestStepLog withStatus(String status) {
        this.status = status;
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        Json.put(json, "description", description);
        Json.put(json, "expected", expected);
        Json.put(json, "status", status);
        return json;
    }
}
