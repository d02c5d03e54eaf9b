// Stand-in for the Bamboo host's task state (the real host cannot be had here): only what the plug-in calls or a host hands in.
package com.atlassian.bamboo.task;

public enum TaskState {
    SUCCESS, FAILED, ERROR
}
