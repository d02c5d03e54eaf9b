package com.evlerix.qtest.automation.plugin.api.response;

import java.util.Map;

/**
 * Response to an API request: code, headers and body.
 *
 */
public abstract class QAutomationApiResponse {

    /**
     * Numeric status; DefaultQAutomationApiResponse uses 200, 400, 412 and 500.
     */
    public abstract int responseCode();

    public abstract Map<String, String> responseHeaders();

    public abstract String responseBody();
}
