// Stand-in for the Bamboo host's job definition (the real host cannot be had here): only what the plug-in calls or a host hands in.
package com.atlassian.bamboo.build;

import com.atlassian.bamboo.task.TaskDefinition;

import java.util.List;

public interface BuildDefinition {
    List<TaskDefinition> getTaskDefinitions();
}
