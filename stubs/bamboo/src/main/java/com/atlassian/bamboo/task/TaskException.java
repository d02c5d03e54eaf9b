// Stand-in for the Bamboo host's task exception (the real host cannot be had here): only what the plug-in calls or a host hands in.
package com.atlassian.bamboo.task;

public class TaskException extends Exception {
}
