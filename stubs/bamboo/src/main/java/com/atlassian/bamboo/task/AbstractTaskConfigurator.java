// Stand-in for the Bamboo host's task form base (the real host cannot be had here): only what the plug-in calls or a host hands in.
package com.atlassian.bamboo.task;

import com.atlassian.bamboo.collections.ActionParametersMap;
import com.atlassian.bamboo.utils.error.ErrorCollection;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractTaskConfigurator {
    /** The map a form save stores; subclasses add their fields. */
    public Map<String, String> generateTaskConfigMap(ActionParametersMap params, TaskDefinition previousTaskDefinition) {
        return new HashMap<String, String>();
    }

    public void validate(ActionParametersMap params, ErrorCollection errorCollection) {
    }

    public void populateContextForCreate(Map<String, Object> context) {
    }

    public void populateContextForEdit(Map<String, Object> context, TaskDefinition taskDefinition) {
    }

    /** The view template shows the saved fields. */
    public void populateContextForView(Map<String, Object> context, TaskDefinition taskDefinition) {
        context.putAll(taskDefinition.getConfiguration());
    }
}
