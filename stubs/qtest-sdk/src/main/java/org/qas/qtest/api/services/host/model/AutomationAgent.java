// Stand-in for the remote test-management server's client SDK: an agent of a host, as the server holds it.
package org.qas.qtest.api.services.host.model;

import org.json.JSONObject;
import org.qas.qtest.api.internal.Json;

public class AutomationAgent {

    private Long agentId;
    private Long agentServerId;
    private Boolean active;
    private String frameworkId;
    private String framework;
    private String name;
    private Long hostId;
    private Long projectId;

    /** The agent's id on its own host. */
    public AutomationAgent withAgentId(Long agentId) {
        this.agentId = agentId;
        return this;
    }

    public AutomationAgent withAgentServerId(Long agentServerId) {
        this.agentServerId = agentServerId;
        return this;
    }

    public AutomationAgent withActive(Boolean active) {
        this.active = active;
        return this;
    }

    public AutomationAgent withFrameworkId(String frameworkId) {
        this.frameworkId = frameworkId;
        return this;
    }

    public AutomationAgent withFramework(String framework) {
        this.framework = framework;
        return this;
    }

    public AutomationAgent withName(String name) {
        this.name = name;
        return this;
    }

    /** The host's server id. */
    public AutomationAgent withHostId(Long hostId) {
        this.hostId = hostId;
        return this;
    }

    public AutomationAgent withProjectId(Long projectId) {
        this.projectId = projectId;
        return this;
    }

    public Long getAgentServerId() {
        return agentServerId;
    }

    public Long getHostId() {
        return hostId;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        Json.put(json, "agentId", agentId);
        Json.put(json, "agentServerId", agentServerId);
        Json.put(json, "active", active);
        Json.put(json, "frameworkId", frameworkId);
        Json.put(json, "framework", framework);
        Json.put(json, "name", name);
        Json.put(json, "hostId", hostId);
        Json.put(json, "projectId", projectId);
        return json;
    }

    public static AutomationAgent fromJson(JSONObject json) {
        return new AutomationAgent().withAgentId(Json.getLong(json, "agentId"))
                .withAgentServerId(Json.getLong(json, "agentServerId")).withActive(Json.getBoolean(json, "active"))
                .withFrameworkId(Json.getString(json, "frameworkId")).withFramework(Json.getString(json, "framework"))
                .withName(Json.getString(json, "name")).withHostId(Json.getLong(json, "hostId"))
                .withProjectId(Json.getLong(json, "projectId"));
    }
}
