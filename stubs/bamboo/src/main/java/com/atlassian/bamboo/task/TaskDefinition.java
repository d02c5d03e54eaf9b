// Stand-in for the Bamboo host's saved task (the real host cannot be had here): only what the plug-in calls or a host hands in.
package com.atlassian.bamboo.task;

import java.util.Map;

public class TaskDefinition {
    private final String pluginKey;
    private final Map<String, String> configuration;

    public TaskDefinition(String pluginKey, Map<String, String> configuration) {
        this.pluginKey = pluginKey;
        this.configuration = configuration;
    }

    public String getPluginKey() {
        return pluginKey;
    }

    public Map<String, String> getConfiguration() {
        return configuration;
    }
}
