package com.evlerix.qtest.bambooplugin.utils.http;

/**
 * A request to the test-management server that failed or was refused.
 */
public class ClientRequestException extends RuntimeException {
    public ClientRequestException(String message) {
        super(message);
    }

    public ClientRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
