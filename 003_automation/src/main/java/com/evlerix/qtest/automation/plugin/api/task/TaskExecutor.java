package com.evlerix.qtest.automation.plugin.api.task;

import com.evlerix.qtest.automation.plugin.api.response.execution.ExecutionResult;

/**
 * A TaskExecutor provides functionality to perform task execution.
 */
public interface TaskExecutor {
    /**
     * Performs the execution of {@code task} with defined {@code configuration} in specified {@code context}.
     *
     * @param taskConfig task configuration
     * @param context    task execution context
     * @return execution result
     */
    ExecutionResult execute(TaskConfig taskConfig, TaskExecutionContext context);
}
