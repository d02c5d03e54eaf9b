/*
 * Gives the plugin-side response type the same shape as DefaultQAutomationApiResponse: a fixed
 * status code, a settable body and a header map behind an unmodifiable view. It extends a separate
 * abstract base, QAutomationPluginApiResponse. Static factories create a new instance for each
 * common code and attach the given body.
 */
package com.evlerix.qtest.automation.plugin.api.response;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Default plugin API response with factory methods for common response codes.
 */
public class DefaultQAutomationPluginApiResponse extends QAutomationPluginApiResponse {
    /**
     * These constants are static but not final, so code can reassign them, and each factory reads
     * the value current at the time of the call.
     */
    public static int SUCCESS_RESPONSE_CODE = 200;
    public static int VALIDATION_FAILED = 412;
    public static int BAD_REQUEST = 400;
    public static int INTERNAL_ERROR = 500;

    private final int responseCode;
    private String responseBody;
    /**
     * Filled only by addResponseHeader, and a repeated name replaces the earlier value.
     */
    private final Map<String, String> responseHeaders = new HashMap<>();

    public DefaultQAutomationPluginApiResponse(int responseCode) {
        this.responseCode = responseCode;
    }

    public DefaultQAutomationPluginApiResponse withResponseBody(String responseBody) {
        this.responseBody = responseBody;
        return this;
    }

    @Override
    public int responseCode() {
        return responseCode;
    }

    @Override
    public String responseBody() {
        return responseBody;
    }

    @Override
    public Map<String, String> responseHeaders() {
        // The view reflects headers added after it was obtained, since it wraps the live map.
        return Collections.unmodifiableMap(responseHeaders);
    }

    public DefaultQAutomationPluginApiResponse addResponseHeader(String name, String value) {
        responseHeaders.put(name, value);
        return this;
    }

    public static DefaultQAutomationPluginApiResponse incompleteRequest(String body){
        return new DefaultQAutomationPluginApiResponse(VALIDATION_FAILED).withResponseBody(body);
    }

    public static DefaultQAutomationPluginApiResponse badRequest(String body) {
        return new DefaultQAutomationPluginApiResponse(BAD_REQUEST).withResponseBody(body);
    }

    public static DefaultQAutomationPluginApiResponse error(String body) {
        return new DefaultQAutomationPluginApiResponse(INTERNAL_ERROR).withResponseBody(body);
    }

    /**
     * For example, success(null) gives code 200 with a null body and an empty header map.
     */
    public static DefaultQAutomationPluginApiResponse success(String body) {
        return new DefaultQAutomationPluginApiResponse(SUCCESS_RESPONSE_CODE).withResponseBody(body);
    }
}
