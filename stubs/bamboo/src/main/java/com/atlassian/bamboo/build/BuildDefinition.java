// Stand-in for the Bamboo host's job definition (the real host cannot be had here): only what the plug-in calls or a host hands in.
package com.atlassian.bamboo.build;

import com.atlassian.bamboo.task.TaskDefinition;

import java.util.List;

public class BuildDefinition {
    private final List<TaskDefinition> taskDefinitions;

    public BuildDefinition(List<TaskDefinition> taskDefinitions) {
        this.taskDefinitions = taskDefinitions;
    }

    public List<TaskDefinition> getTaskDefinitions() {
        return taskDefinitions;
    }
}
