package com.evlerix.qtest.automation.plugin.api.task;

/**
 * Provides view information of a {@link Task task}. This information will be used by the agent UI to represent a task
 * and let user to configure its properties.
 */
public interface TaskView {
    /**
     * Information to be displayed, as available next to the {@link Task task type} text as heading.
     *
     * @return the information that should be shown next to the title, can be {@code empty} or {@code null}.
     */
    String displayValue();

    /**
     * Returns view template of the task which is used by the agent UI to prompt user into multiple configurations.
     * <p>
     * It should define how a task is specifically configured through the different property types (e.g. text fields, checkboxes,
     * select list, etc.).
     *
     * @return the view template in HTML format
     */
    String template();
}
