/*
 * Writes messages to a Bamboo task's build log and puts a fixed tag before each one, so the
 * plugin's entries stand out among other lines.
 */
package com.evlerix.qtest.bambooplugin.utils;

import com.atlassian.bamboo.task.TaskContext;

public class PluginLogger {
    public static void addLogEntry(TaskContext taskContext, String message) {
        taskContext.getBuildLogger().addBuildLogEntry(formatLogMessage(message));
    }

    public static void addErrorLogEntry(TaskContext taskContext, String message, Exception e) {
        taskContext.getBuildLogger().addErrorLogEntry(formatLogMessage(message), e);
    }

    public static void addErrorLogEntry(TaskContext taskContext, String message) {
        taskContext.getBuildLogger().addErrorLogEntry(formatLogMessage(message));
    }

    /**
     * Shared by all three entry methods, so normal and error entries carry the same prefix.
     */
    private static String formatLogMessage(String message) {
        return "[qTest] " + message;
    }
}
