// Stand-in for the Bamboo host's plug-in identifier (the real host cannot be had here): only what the plug-in calls or a host hands in.
package com.atlassian.bamboo.plugin;

import com.atlassian.plugin.Plugin;

public class PluginIdentifier {
    private final Plugin plugin;

    public PluginIdentifier(Plugin plugin) {
        this.plugin = plugin;
    }

    public String getVersion() {
        return plugin.getVersion();
    }
}
