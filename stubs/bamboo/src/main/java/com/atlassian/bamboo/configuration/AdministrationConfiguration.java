// Stand-in for the Bamboo host's server settings (the real host cannot be had here): only what the plug-in calls or a host hands in.
package com.atlassian.bamboo.configuration;

public class AdministrationConfiguration {
    private final String baseUrl;

    public AdministrationConfiguration(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
