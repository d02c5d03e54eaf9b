package com.evlerix.qtest.automation.plugin.api.task;

/**
 * A TaskExecutionContext captures information related to a single task execution.
 */
public interface TaskExecutionContext {
    /**
     * {@link EnvironmentVariables} defines environments that are in place during task execution.
     *
     * @return task environment variables.
     */
    EnvironmentVariables environment();

    /**
     * {@link Console} provides ability to print {@link String text} to stdout console.
     *
     * @return instance of {@link Console}.
     */
    Console console();

    /**
     * Returns the working directory for task to execute. This could be executable file or script to execute the tasks.
     *
     * @return path to working directory.
     */
    String workingDir();
}
