package com.evlerix.qtest.bambooplugin.utils.http;

/**
 * An operation that still failed after its last retry; the cause is that last failure.
 */
public class OperationException extends Exception {
    public OperationException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
