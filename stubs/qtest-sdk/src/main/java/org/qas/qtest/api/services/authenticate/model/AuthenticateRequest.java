// Stand-in for the remote test-management server's client SDK: logs a user in.
package org.qas.qtest.api.services.authenticate.model;

import org.json.JSONObject;
import org.qas.qtest.api.internal.Json;

public class AuthenticateRequest {

    private String username;
    private String password;

    public AuthenticateRequest withUsername(String username) {
        this.username = username;
        return this;
    }

    public AuthenticateRequest withPassword(String password) {
        this.password = password;
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        Json.put(json, "username", username);
        Json.put(json, "password", password);
        return json;
    }
}
