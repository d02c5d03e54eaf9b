package com.evlerix.qtest.automation.plugin.api.response;

import java.util.Map;

/**
 * Response to a plugin API request: code, headers and body.
 */
public abstract class QAutomationPluginApiResponse {
    /**
     * Numeric status; DefaultQAutomationPluginApiResponse uses 200, 400, 412 and 500.
     */
    public abstract int responseCode();

    public abstract Map<String, String> responseHeaders();

    public abstract String responseBody();
}
