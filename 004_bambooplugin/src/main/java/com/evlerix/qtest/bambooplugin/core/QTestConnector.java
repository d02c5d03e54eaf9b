/*
 * Sends JSON requests over HttpURLConnection to a REST API under the base URL, with the API key as
 * a bearer token. get, post and put all go through send. send writes the body as UTF-8 JSON when
 * there is one, reads the reply text, and throws ClientRequestException for any status outside 2xx
 * or any I/O failure. A blank reply becomes null instead of an object.
 */
package com.evlerix.qtest.bambooplugin.core;

import com.evlerix.qtest.bambooplugin.utils.JsonUtils;
import com.evlerix.qtest.bambooplugin.utils.http.ClientRequestException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Sends JSON requests to the server's REST API at qTestUrl with the API key as bearer token. A
 * reply other than 2xx throws ClientRequestException; an empty or null reply body reads as null.
 */
public class QTestConnector {
    private final String qTestUrl;
    private final String apiKey;

    public QTestConnector(String qTestUrl, String apiKey) {
        this.qTestUrl = StringUtils.removeEnd(qTestUrl, "/");
        this.apiKey = apiKey;
    }

    public String getRaw(String path) {
        return send("GET", path, null);
    }

    public <T> T get(String path, Class<T> type) {
        return toObject(getRaw(path), type);
    }

    public <T> T post(String path, Object body, Class<T> type) {
        return toObject(send("POST", path, JsonUtils.toJson(body)), type);
    }

    public <T> T put(String path, Object body, Class<T> type) {
        return toObject(send("PUT", path, JsonUtils.toJson(body)), type);
    }

    private static <T> T toObject(String json, Class<T> type) {
        // A blank reply, such as the empty body of a 204, maps to null rather than being parsed.
        return StringUtils.isBlank(json) ? null : JsonUtils.toObject(json, type);
    }

    private String send(String method, String path, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(qTestUrl + path).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Authorization", "Bearer " + apiKey);
            if (null != body) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // getInputStream throws for statuses of 400 and up, so those are read from the error
            // stream, which can be null when there is no body.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String reply = null == in ? "" : IOUtils.toString(in, StandardCharsets.UTF_8);
            // A 3xx reply is read from the input stream but still thrown: 301 / 100 is 3.
            if (status / 100 != 2)
                throw new ClientRequestException(String.format("%s %s: HTTP %d %s", method, path, status, reply));
            return reply;
        } catch (IOException e) {
            // I/O failures are wrapped, with the cause kept, into the same unchecked exception as
            // refused requests.
            throw new ClientRequestException(method + " " + path + " failed: " + e.getMessage(), e);
        }
    }
}
