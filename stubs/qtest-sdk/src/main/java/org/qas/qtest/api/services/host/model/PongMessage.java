// Stand-in for the remote test-management server's client SDK: the server's answer to a ping.
package org.qas.qtest.api.services.host.model;

import java.util.Date;

import org.json.JSONObject;
import org.qas.qtest.api.internal.Json;

public class PongMessage {

    private Date receivedTime;

    public Date getReceivedTime() {
        return receivedTime;
    }

    public static PongMessage fromJson(JSONObject json) {
        PongMessage pong = new PongMessage();
        pong.receivedTime = Json.getDate(json, "receivedTime");
        return pong;
    }
}
