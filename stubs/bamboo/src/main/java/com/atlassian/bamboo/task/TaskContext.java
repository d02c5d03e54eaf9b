// Stand-in for the Bamboo host's task context (the real host cannot be had here): only what the plug-in calls or a host hands in.
package com.atlassian.bamboo.task;

import com.atlassian.bamboo.build.logger.BuildLogger;
import com.atlassian.bamboo.configuration.ConfigurationMap;
import com.atlassian.bamboo.v2.build.BuildContext;

import java.io.File;

/** What a running task sees: its build, its log, its saved configuration and its folder. */
public class TaskContext {
    private final BuildContext buildContext;
    private final BuildLogger buildLogger = new BuildLogger();
    private final ConfigurationMap configurationMap;
    private final File workingDirectory;
    private final String pluginKey;

    public TaskContext(BuildContext buildContext, ConfigurationMap configurationMap, File workingDirectory, String pluginKey) {
        this.buildContext = buildContext;
        this.configurationMap = configurationMap;
        this.workingDirectory = workingDirectory;
        this.pluginKey = pluginKey;
    }

    public BuildContext getBuildContext() {
        return buildContext;
    }

    public BuildLogger getBuildLogger() {
        return buildLogger;
    }

    public ConfigurationMap getConfigurationMap() {
        return configurationMap;
    }

    public File getWorkingDirectory() {
        return workingDirectory;
    }

    /** The task's full key: plug-in key, ':', task module key. */
    public String getPluginKey() {
        return pluginKey;
    }
}
