// Stand-in for the Bamboo host's task type (the real host cannot be had here): only what the plug-in calls or a host hands in.
package com.atlassian.bamboo.task;

public interface TaskType {
    TaskResult execute(TaskContext taskContext) throws TaskException;
}
