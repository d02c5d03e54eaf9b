// Stand-in for the remote test-management server's client SDK: the URL scheme of the endpoint.
package org.qas.api.http;

public enum Protocol {
    HTTP("http"), HTTPS("https");

    private final String scheme;

    Protocol(String scheme) {
        this.scheme = scheme;
    }

    /** The URL scheme, "http" or "https". */
    @Override
    public String toString() {
        return scheme;
    }
}
