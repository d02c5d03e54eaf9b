// Stand-in for the Bamboo host's plug-in registry (the real host cannot be had here): only what the plug-in calls or a host hands in.
package com.atlassian.plugin;

public interface PluginAccessor {
    /** The installed plug-in with this key, or null. */
    Plugin getPlugin(String key);
}
