/*
 * Holds a job's identifier and execution mode as a JobPlan. The plan's name comes from the
 * identifier's URN and its id from the job server id. applyTo pushes variables into a context in a
 * fixed order: first those supplied by the execution mode, then those of the identifier. The
 * log-cleaning flag is the only mutable state.
 */
package com.evlerix.qtest.automation.domain;

import com.evlerix.qtest.automation.domain.execution.ExecutionMode;
import com.evlerix.qtest.automation.util.command.EnvironmentVariableContext;

import java.util.Map;

import org.qas.api.internal.util.google.base.Predicate;

public class DefaultJobPlan implements JobPlan {
    private final JobIdentifier identifier;
    private final ExecutionMode executionMode;
    /**
     * Starts true, so a plan cleans its log path unless withCleanLogPath(false) is called; that
     * call changes this object and returns it rather than a copy.
     */
    private boolean cleanLogPath = true;

    public DefaultJobPlan(final JobIdentifier identifier, final ExecutionMode executionMode) {
        this.identifier = identifier;
        this.executionMode = executionMode;
    }

    @Override
    public String getName() {
        return identifier.asUrn();
    }

    @Override
    public long getId() {
        return identifier.getJobServerId();
    }

    @Override
    public JobIdentifier jobIdentifier() {
        return identifier;
    }

    @Override
    public ExecutionMode executionMode() {
        return executionMode;
    }

    @Override
    public boolean shouldCleanLogPath() {
        return cleanLogPath;
    }

    @Override
    public JobPlan withCleanLogPath(final boolean cleanLogPath) {
        this.cleanLogPath = cleanLogPath;
        return this;
    }

    @Override
    public void applyTo(final EnvironmentVariableContext variableContext) {
        // The execution mode hands its variables to this callback as a map, each entry is copied
        // into the context, and the callback always answers true.
        executionMode.populateEnvironmentVariables(new Predicate<Map<String, String>>() {
            @Override
            public boolean apply(final Map<String, String> stringStringMap) {
                for (Map.Entry<String, String> entry : stringStringMap.entrySet()) {
                    variableContext.withProperty(entry.getKey(), entry.getValue());
                }
                return true;
            }
        });
        identifier.populateEnvironmentVariables(variableContext);
    }
}
