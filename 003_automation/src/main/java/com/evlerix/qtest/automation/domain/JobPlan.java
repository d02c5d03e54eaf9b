package com.evlerix.qtest.automation.domain;

import com.evlerix.qtest.automation.domain.execution.ExecutionMode;
import com.evlerix.qtest.automation.util.command.EnvironmentVariableContext;

/**
 * A JobPlan aggregates details about a job and applies its environment variables.
 */
public interface JobPlan {
    /**
     * Obtain the name of the job plan.
     *
     * @return the name of the job plan.
     */
    String getName();

    /**
     * Obtain the job id for the job plan.
     *
     * @return server job id.
     */
    long getId();

    /**
     * The identifier of the job the plan belongs to.
     *
     * @return job identifier
     */
    JobIdentifier jobIdentifier();

    /**
     * The mode for executing the plan.
     *
     * @return execution mode
     */
    ExecutionMode executionMode();

    /**
     * Whether or not we should clean (remove) the log path when the steps complete.
     *
     * @return {@code true} if the log path should be cleaned otherwise false.
     */
    boolean shouldCleanLogPath();

    /**
     * Set whether or not we should clean (remove) the log path when the steps complete.
     *
     * @param cleanLogPath {@code true} if the directory should be cleaned, otherwise {@code false}.
     * @return {@code this}
     */
    JobPlan withCleanLogPath(boolean cleanLogPath);

    /**
     * Writes this plan's variables into the given context.
     */
    void applyTo(EnvironmentVariableContext variableContext);
}
