// Stand-in for the remote test-management server's client SDK: settings shared by all clients.
package org.qas.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.qas.api.http.Protocol;

/**
 * One instance is shared by every client and changed while they run, so clients read it on each
 * call. The property "service.endpoint" holds the server URL (or a bare host name), and
 * "qTest.token" a token used when the credentials provider gives none.
 */
public class ClientConfiguration {

    private final Map<String, Object> properties = new ConcurrentHashMap<String, Object>();
    private volatile int connectionTimeout = 50000;
    private volatile int socketTimeout = 50000;
    private volatile int maxErrorRetry = 3;
    private volatile Protocol protocol = Protocol.HTTPS;

    public ClientConfiguration withConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
        return this;
    }

    public ClientConfiguration withSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
        return this;
    }

    /** Ignored: HttpURLConnection pools connections on its own. */
    public ClientConfiguration withMaxConnections(int maxConnections) {
        return this;
    }

    /** Retries of a GET after an I/O error. */
    public ClientConfiguration withMaxErrorRetry(int maxErrorRetry) {
        this.maxErrorRetry = maxErrorRetry;
        return this;
    }

    public ClientConfiguration withProtocol(Protocol protocol) {
        this.protocol = protocol;
        return this;
    }

    public ClientConfiguration withProperty(String key, String value) {
        setProperty(key, value);
        return this;
    }

    /** A null value removes the key. */
    public void setProperty(String key, String value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public int getMaxErrorRetry() {
        return maxErrorRetry;
    }

    public Protocol getProtocol() {
        return protocol;
    }
}
