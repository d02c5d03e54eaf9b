// Stand-in for the remote test-management server's client SDK: a file sent with a test log.
package org.qas.qtest.api.services.attachment.model;

import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

import org.json.JSONObject;
import org.qas.api.AuthClientException;
import org.qas.qtest.api.internal.Json;
import org.qas.qtest.api.internal.ServiceClient;

/** The data stream stays open; its owner closes it after the log is sent. */
public class Attachment {

    private String name;
    private String contentType;
    private InputStream data;

    public Attachment withName(String name) {
        this.name = name;
        return this;
    }

    public Attachment withContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public Attachment withData(InputStream data) {
        this.data = data;
        return this;
    }

    public InputStream getData() {
        return data;
    }

    /** Reads the whole stream now and writes it as base64. */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        Json.put(json, "name", name);
        Json.put(json, "contentType", contentType);
        if (data != null) {
            try {
                json.put("data", Base64.getEncoder().encodeToString(ServiceClient.readAll(data)));
            } catch (IOException e) {
                throw new AuthClientException("Could not read attachment " + name, e);
            }
        }
        return json;
    }
}
