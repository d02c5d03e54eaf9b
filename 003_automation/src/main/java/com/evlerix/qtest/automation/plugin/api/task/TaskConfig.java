package com.evlerix.qtest.automation.plugin.api.task;

import com.evlerix.qtest.automation.plugin.api.config.Configuration;
import com.evlerix.qtest.automation.plugin.api.config.Property;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A TaskConfig defines configuration properties of a {@link Task}.
 * <p>
 * Configuration could be defined using the {@link TaskConfigProperty property} API.
 */
public class TaskConfig extends Configuration {
    /**
     * Adds a property to task configuration.
     *
     * @param key key to store value
     * @return instance of {@link TaskConfigProperty task property}.
     */
    public TaskConfigProperty addProperty(String key) {
        TaskConfigProperty property = new TaskConfigProperty(key);
        super.add(property);
        return property;
    }

    /**
     * Returns null both for an unknown key and for a property whose value is null.
     */
    public String getValue(String key) {
        Property p = super.get(key);

        if (p == null) {
            return null;
        }

        return p.getValue();
    }

    @Override
    public List<? extends TaskConfigProperty> list() {
        // Every stored property must be a TaskConfigProperty, otherwise the cast throws
        // ClassCastException.
        List<TaskConfigProperty> list = new ArrayList<TaskConfigProperty>();
        for (Property p : super.list()) {
            list.add((TaskConfigProperty) p);
        }

        // Sorts by DISPLAY_ORDER. Collections.sort is stable, so properties with equal order keep
        // the order of super.list().
        Collections.sort(list);

        return list;
    }
}
