package com.evlerix.qtest.automation.plugin.api.task;

import com.evlerix.qtest.automation.plugin.api.config.Property;

/**
 * A TaskConfigProperty define a single property of plugin configuration.
 */
public class TaskConfigProperty extends Property implements Comparable<TaskConfigProperty> {
    /**
     * Creates a {@link TaskConfigProperty task property} with a given key.
     *
     * @param key property key
     */
    public TaskConfigProperty(String key) {
        super(key);
        this.updateDefaults();
    }

    /**
     * Creates a {@link TaskConfigProperty task property} with given key and value pair.
     *
     * @param key   property key
     * @param value property value
     */
    public TaskConfigProperty(String key, String value) {
        super(key, value);
        this.updateDefaults();
    }

    /**
     * Defaults are not required, not secure, shown under its own key, and order 0. This runs after
     * super, so getKey() is already set.
     */
    private void updateDefaults() {
        this.with(REQUIRED, false)
            .with(SECURE, false)
            .with(DISPLAY_NAME, getKey())
            .with(DISPLAY_ORDER, 0);
    }

    @Override
    public int compareTo(TaskConfigProperty that) {
        // Ascending by DISPLAY_ORDER. For example, 1 against 3 gives -2, so order 1 comes first;
        // equal orders give 0.
        return this.getOption(DISPLAY_ORDER) - that.getOption(DISPLAY_ORDER);
    }
}
