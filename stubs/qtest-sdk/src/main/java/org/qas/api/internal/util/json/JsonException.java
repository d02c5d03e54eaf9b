/*
 * Stand-in for the remote test-management server's client SDK, which cannot be had here.
 */
package org.qas.api.internal.util.json;

/**
 * Raised for text that is not valid JSON and for a required value that is missing or of the wrong type.
 */
public class JsonException extends Exception {
    public JsonException(String message) {
        super(message);
    }

    public JsonException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
