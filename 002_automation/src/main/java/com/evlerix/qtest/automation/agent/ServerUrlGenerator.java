package com.evlerix.qtest.automation.agent;

/**
 * Builds server URLs for the agent, either from a host name or from an HTTPS port.
 */
public interface ServerUrlGenerator {

    /**
     *
     * @param host the host name/address to generate url
     * @return URL string
     */
    String serverUrlFor(String host);

    /**
     * Get part of url in format https://hostName:port
     * @param port https port number to host
     * @return the https server
     */
    String serverSslBaseUrl(int port);

}
