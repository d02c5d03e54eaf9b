// Stand-in for the remote test-management server's client SDK: one step of a test case.
package org.qas.qtest.api.services.design.model;

import org.json.JSONObject;
import org.qas.qtest.api.internal.Json;

public class TestStep {

    private String description;
    private String expected;

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExpected(String expected) {
        this.expected = expected;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        Json.put(json, "description", description);
        Json.put(json, "expected", expected);
        return json;
    }
}
