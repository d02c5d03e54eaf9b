// Stand-in for the remote test-management server's client SDK: a test host as the server registers it.
package org.qas.qtest.api.services.host.model;

import org.json.JSONObject;
import org.qas.qtest.api.internal.Json;

public class AutomationHost {

    private Long hostServerId;
    private String hostGuid;
    private String hostName;
    private String ipAddress;
    private String macAddress;
    private Boolean status;

    public AutomationHost withHostGuid(String hostGuid) {
        this.hostGuid = hostGuid;
        return this;
    }

    public AutomationHost withHostName(String hostName) {
        this.hostName = hostName;
        return this;
    }

    public AutomationHost withIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
        return this;
    }

    public AutomationHost withMacAddress(String macAddress) {
        this.macAddress = macAddress;
        return this;
    }

    public AutomationHost withStatus(Boolean status) {
        this.status = status;
        return this;
    }

    /** The id the server gave the host; the same GUID keeps the same id. */
    public Long getHostServerId() {
        return hostServerId;
    }

    public String getHostName() {
        return hostName;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        Json.put(json, "hostGuid", hostGuid);
        Json.put(json, "hostName", hostName);
        Json.put(json, "ipAddress", ipAddress);
        Json.put(json, "macAddress", macAddress);
        Json.put(json, "status", status);
        return json;
    }

    public static AutomationHost fromJson(JSONObject json) {
        AutomationHost host = new AutomationHost().withHostGuid(Json.getString(json, "hostGuid"))
                .withHostName(Json.getString(json, "hostName")).withIpAddress(Json.getString(json, "ipAddress"))
                .withMacAddress(Json.getString(json, "macAddress")).withStatus(Json.getBoolean(json, "status"));
        host.hostServerId = Json.getLong(json, "hostServerId");
        return host;
    }
}
