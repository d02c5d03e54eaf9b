/*
 * Describes a reply to an API call as a fixed status code plus a settable body and header map.
 * Static factories pair a common code with a body. Each factory builds a new instance, so the
 * results share no state. The body and headers can still be changed through the chaining methods
 * after construction.
 */
package com.evlerix.qtest.automation.plugin.api.response;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Default API response with factory methods for common response codes.
 */
public class DefaultQAutomationApiResponse extends QAutomationApiResponse {
    /**
     * The codes follow HTTP status numbering: 200 OK, 400 Bad Request, 412 Precondition Failed and
     * 500 Internal Server Error.
     */
    public static final int SUCCESS_RESPONSE_CODE = 200;
    public static final int INTERNAL_ERROR= 500;
    public static final int VALIDATION_ERROR = 412;
    public static final int BAD_REQUEST_ERROR = 400;
    private final int responseCode;
    /**
     * A repeated header name overwrites its earlier value, and callers read the map only through
     * the unmodifiable view from responseHeaders.
     */
    private Map<String, String> responseHeaders = new HashMap<>();
    private String responseBody;

    public DefaultQAutomationApiResponse(int responseCode) {
        this.responseCode = responseCode;
    }

    @Override
    public int responseCode() {
        return responseCode;
    }

    @Override
    public String responseBody() {
        return responseBody;
    }

    public DefaultQAutomationApiResponse withResponseBody(String responseBody) {
        this.responseBody = responseBody;
        return this;
    }

    public DefaultQAutomationApiResponse addResponseHeader(String name, String value) {
        responseHeaders.put(name, value);
        return this;
    }

    @Override
    public Map<String, String> responseHeaders() {
        return Collections.unmodifiableMap(responseHeaders);
    }

    /**
     * For example, incompleteRequest("missing id") yields code 412 with that body and no headers.
     */
    public static DefaultQAutomationApiResponse incompleteRequest(String body) {
        return new DefaultQAutomationApiResponse(VALIDATION_ERROR).withResponseBody(body);
    }

    public static DefaultQAutomationApiResponse badRequest(String body) {
        return new DefaultQAutomationApiResponse(BAD_REQUEST_ERROR).withResponseBody(body);
    }

    public static DefaultQAutomationApiResponse error(String body) {
        return new DefaultQAutomationApiResponse(INTERNAL_ERROR).withResponseBody(body);
    }

    public static DefaultQAutomationApiResponse success(String body) {
        return new DefaultQAutomationApiResponse(SUCCESS_RESPONSE_CODE).withResponseBody(body);
    }
}
