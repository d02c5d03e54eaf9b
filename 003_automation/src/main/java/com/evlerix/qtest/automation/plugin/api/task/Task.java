package com.evlerix.qtest.automation.plugin.api.task;

import com.evlerix.qtest.automation.plugin.api.QAutomationPluginApiMarker;
import com.evlerix.qtest.automation.plugin.api.response.validation.ValidationResult;

/**
 * A Task is invokable by a job.
 */
@QAutomationPluginApiMarker
public interface Task {
    /**
     * Returns task configuration.
     *
     * @return a new {@link TaskConfig} instance.
     */
    TaskConfig config();

    /**
     * Obtains an instance of {@link TaskView} to represent any "view/UI" aspects of a given task. This method should always
     * return a new instance.
     *
     * @return instance of {@link TaskView task view}.
     */
    TaskView view();

    /**
     * Obtains an instance of {@link TaskExecutor} which is responsible for performing the actual work of a task. This method
     * should always return a new instance.
     *
     * @return instance of {@link TaskExecutor task executor}.
     */
    TaskExecutor executor();

    /**
     * Validates the specified configuration and any state of the {@code task}.
     * <p>
     * In case of any {@code errors} the {@link ValidationResult validation result} should captures them; otherwise the result
     * should be empty.
     *
     * @param config task configuration
     */
    ValidationResult validate(TaskConfig config);
}
