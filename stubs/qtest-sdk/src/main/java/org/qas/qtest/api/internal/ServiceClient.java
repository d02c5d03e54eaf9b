// Stand-in for the remote test-management server's client SDK: the HTTP and JSON plumbing of its clients.
package org.qas.qtest.api.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.qas.api.AuthClientException;
import org.qas.api.ClientConfiguration;
import org.qas.qtest.api.auth.QTestCredentials;
import org.qas.qtest.api.auth.QTestCredentialsProvider;

/**
 * Sends one JSON request per call to the configured endpoint. The endpoint and the token are read
 * on every call, since both change on the shared configuration and provider. Every failure becomes
 * AuthClientException. Construction does no work, as callers build a client for each operation.
 */
public abstract class ServiceClient {

    private final ClientConfiguration configuration;
    private final QTestCredentialsProvider credentialsProvider;
    private volatile String endpoint;

    protected ServiceClient(QTestCredentialsProvider credentialsProvider, ClientConfiguration configuration) {
        this.credentialsProvider = credentialsProvider;
        this.configuration = configuration;
    }

    /** Overrides the configuration's "service.endpoint" for this client. */
    protected void overrideEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    /** A path segment from a required id; a null id fails here instead of sending "null". */
    protected static String id(String name, Long value) {
        if (value == null) {
            throw new AuthClientException(name + " is required");
        }
        return value.toString();
    }

    /**
     * Sends the request and turns the parsed response (JSONObject, JSONArray or null for an empty
     * body) into the result with reader.
     */
    protected <T> T call(String method, String path, JSONObject body, Function<Object, T> reader) {
        URL url;
        try {
            url = new URL(baseUrl() + path);
        } catch (IOException e) {
            throw new AuthClientException("Bad service endpoint: " + e.getMessage(), e);
        }
        int attempts = "GET".equals(method) ? Math.max(0, configuration.getMaxErrorRetry()) + 1 : 1;
        Object response = null;
        for (int attempt = 1; ; attempt++) {
            try {
                response = exchange(url, method, body);
                break;
            } catch (IOException e) {
                if (attempt >= attempts) {
                    throw new AuthClientException(String.format("%s %s failed: %s", method, url, e), e);
                }
            }
        }
        try {
            return reader.apply(response);
        } catch (RuntimeException e) {
            throw new AuthClientException(String.format("Unexpected response to %s %s: %s", method, url, e), e);
        }
    }

    private String baseUrl() {
        String base = endpoint != null ? endpoint : (String) configuration.getProperty("service.endpoint");
        if (base == null || base.trim().isEmpty()) {
            throw new AuthClientException("No service endpoint is set");
        }
        base = base.trim();
        if (!base.contains("://")) {
            base = configuration.getProtocol() + "://" + base;
        }
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    private String token() {
        QTestCredentials credentials = credentialsProvider.getCredentials();
        String token = credentials == null ? null : credentials.getToken();
        if (token == null || token.isEmpty()) {
            token = (String) configuration.getProperty("qTest.token");
        }
        return token;
    }

    private Object exchange(URL url, String method, JSONObject body) throws IOException {
        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(configuration.getConnectionTimeout());
            connection.setReadTimeout(configuration.getSocketTimeout());
            connection.setRequestMethod(method);
        } catch (RuntimeException e) {
            throw new IOException(e.toString(), e);
        }
        connection.setRequestProperty("Accept", "application/json");
        if (credentialsProvider != null) {
            String token = token();
            if (token != null && !token.isEmpty()) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
        }
        try {
            if (body != null) {
                byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            int status = connection.getResponseCode();
            String text = read(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
            if (status < 200 || status > 299) {
                throw new AuthClientException(String.format("%s %s returned %d: %s", method, url, status, message(text)));
            }
            if (text.trim().isEmpty()) {
                return null;
            }
            try {
                Object value = new JSONTokener(text).nextValue();
                return JSONObject.NULL.equals(value) ? null : value;
            } catch (RuntimeException e) {
                throw new AuthClientException(String.format("%s %s returned bad JSON: %s", method, url, e.getMessage()), e);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String message(String text) {
        try {
            return new JSONObject(text).getString("message");
        } catch (RuntimeException e) {
            return text;
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            return new String(readAll(stream), StandardCharsets.UTF_8);
        }
    }

    /** All the bytes left in the stream, which stays open. */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
