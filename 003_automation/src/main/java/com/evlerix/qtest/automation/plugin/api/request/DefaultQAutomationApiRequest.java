/*
 * Builds a request addressed to one plugin. The api name, api version and plugin identifier are
 * fixed at construction. The body, headers and request parameters are set afterwards through
 * chaining methods that return the same instance. Readers get headers and parameters only as
 * unmodifiable views of the internal maps, so changes go through the add methods alone.
 */
package com.evlerix.qtest.automation.plugin.api.request;

import com.evlerix.qtest.automation.plugin.api.QAutomationPluginIdentifier;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This type is used to create a request to a specific plugin
 */

public class DefaultQAutomationApiRequest extends QAutomationApiRequest {
    private final String api;
    private final String apiVersion ;
    private final QAutomationPluginIdentifier pluginIdentifier;
    /**
     * Keyed by name: adding an existing name again replaces its earlier value, because put
     * overwrites.
     */
    private final Map<String, String> requestParameters = new HashMap<>();
    private final Map<String, String> requestHeaders = new HashMap<>();
    /**
     * Not final, and null until withRequestBody is called.
     */
    private String requestBody;

    public DefaultQAutomationApiRequest(String api, String apiVersion, QAutomationPluginIdentifier pluginIdentifier){
        this.api = api;
        this.apiVersion = apiVersion;
        this.pluginIdentifier = pluginIdentifier;
    }

    public DefaultQAutomationApiRequest withRequestBody(String requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    @Override
    public String requestBody() {
        return requestBody;
    }

    @Override
    public String api() {
        return api;
    }

    @Override
    public String apiVersion() {
        return apiVersion;
    }

    @Override
    public QAutomationPluginIdentifier pluginIdentifier() {
        return pluginIdentifier;
    }

    @Override
    public Map<String, String> requestHeaders() {
        // The view wraps the live map rather than copying it, so it shows headers added later
        // through addRequestHeader.
        return Collections.unmodifiableMap(requestHeaders);
    }

    @Override
    public Map<String, String> requestParameters() {
        return Collections.unmodifiableMap(requestParameters);
    }

    public DefaultQAutomationApiRequest addRequestParameter(String name, String value) {
        this.requestParameters.put(name, value);
        return this;
    }

    public DefaultQAutomationApiRequest addRequestHeader(String name, String value) {
        this.requestHeaders.put(name, value);
        return this;
    }
}
