/*
 * Writes an exception to the task's build error log, with its message as the entry text.
 */
package com.evlerix.qtest.bambooplugin.utils;

import com.atlassian.bamboo.task.TaskContext;

/**
 * Helper provides Error handling
 */
public class ExceptionHelper {
    public static void handleException(Exception e, TaskContext taskContext) {
        PluginLogger.addErrorLogEntry(taskContext, e.getMessage(), e);
    }
}
