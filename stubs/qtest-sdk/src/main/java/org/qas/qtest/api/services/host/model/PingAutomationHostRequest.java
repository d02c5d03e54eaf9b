// Stand-in for the remote test-management server's client SDK: tells the server a host is alive.
package org.qas.qtest.api.services.host.model;

import java.util.Date;

import org.json.JSONObject;
import org.qas.qtest.api.internal.Json;

/** The host is matched by server id, or by GUID when the id is null. */
public class PingAutomationHostRequest {

    private String hostGuid;
    private Long hostServerId;
    private Date pingTime;

    public PingAutomationHostRequest withHostGuid(String hostGuid) {
        this.hostGuid = hostGuid;
        return this;
    }

    public PingAutomationHostRequest withHostServerId(Long hostServerId) {
        this.hostServerId = hostServerId;
        return this;
    }

    public PingAutomationHostRequest withPingTime(Date pingTime) {
        this.pingTime = pingTime;
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        Json.put(json, "hostGuid", hostGuid);
        Json.put(json, "hostServerId", hostServerId);
        Json.put(json, "pingTime", pingTime);
        return json;
    }
}
