// Stand-in for the Bamboo host's task result (the real host cannot be had here): only what the plug-in calls or a host hands in.
package com.atlassian.bamboo.task;

public class TaskResult {
    private final TaskState taskState;

    public TaskResult(TaskState taskState) {
        this.taskState = taskState;
    }

    public TaskState getTaskState() {
        return taskState;
    }
}
