// Stand-in for the remote test-management server's client SDK: the one error every client call raises.
package org.qas.api;

/**
 * Raised for every failure of a remote call: connection, timeout, non-2xx status, bad JSON or a
 * missing id. Unchecked, as callers catch it without any throws clause in between.
 */
public class AuthClientException extends RuntimeException {

    public AuthClientException(String message) {
        super(message);
    }

    public AuthClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
