package com.evlerix.qtest.automation.domain.builder;

import com.evlerix.qtest.automation.domain.JobResult;
import com.evlerix.qtest.automation.domain.TestLogElement;
import com.evlerix.qtest.automation.plugin.access.pluggable.task.TaskExtension;
import com.evlerix.qtest.automation.util.command.EnvironmentVariableContext;
import com.evlerix.qtest.automation.work.DefaultQAutomationPublisher;

import java.io.Serializable;
import java.util.List;

/**
 * Runs one task of a job. It runs only when the job's result so far matches one of its conditions;
 * its cancel builder runs when the job is cancelled.
 */
public abstract class Builder implements Serializable {
    private static final long serialVersionUID = -7302196437385271092L;

    protected final List<String> conditions;
    protected final Builder cancelBuilder;
    protected final String description;

    public Builder(List<String> conditions, Builder cancelBuilder, String description) {
        this.conditions = conditions;
        this.cancelBuilder = cancelBuilder;
        this.description = description;
    }

    /**
     * Runs the task; an exception marks the job FAILED.
     */
    public abstract void build(TestLogElement logElement, DefaultQAutomationPublisher publisher,
                               EnvironmentVariableContext context, TaskExtension taskExtension) throws Exception;

    public boolean allowRun(JobResult resultSoFar) {
        return conditions == null || conditions.isEmpty() || conditions.contains(JobResult.UNKNOWN.configValue())
                || conditions.contains(resultSoFar.configValue());
    }

    public void cancel(DefaultQAutomationPublisher publisher, EnvironmentVariableContext context) throws Exception {
        if (cancelBuilder != null) {
            cancelBuilder.build(new TestLogElement(), publisher, context, null);
        }
    }

    public String getDescription() {
        return description;
    }
}
