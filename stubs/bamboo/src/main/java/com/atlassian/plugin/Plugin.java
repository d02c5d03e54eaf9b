// Stand-in for the Bamboo host's installed plug-in (the real host cannot be had here): only what the plug-in calls or a host hands in.
package com.atlassian.plugin;

public class Plugin {
    private final String version;

    public Plugin(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
