// Stand-in for the Bamboo host's task result builder (the real host cannot be had here): only what the plug-in calls or a host hands in.
package com.atlassian.bamboo.task;

public class TaskResultBuilder {
    private TaskState state = TaskState.SUCCESS;

    public static TaskResultBuilder newBuilder(TaskContext taskContext) {
        return new TaskResultBuilder();
    }

    public TaskResultBuilder success() {
        state = TaskState.SUCCESS;
        return this;
    }

    public TaskResultBuilder failed() {
        state = TaskState.FAILED;
        return this;
    }

    public TaskResultBuilder failedWithError() {
        state = TaskState.ERROR;
        return this;
    }

    public TaskResult build() {
        return new TaskResult(state);
    }
}
