/*
 * Contract for a unit of agent work: doWork runs it with an artifact manipulator, an environment
 * context and a task extension, description labels it, and cancel asks it to stop.
 */
package com.evlerix.qtest.automation.domain.builder;

import com.evlerix.qtest.automation.plugin.access.pluggable.task.TaskExtension;
import com.evlerix.qtest.automation.publisher.QAutomationArtifactManipulator;
import com.evlerix.qtest.automation.util.command.EnvironmentVariableContext;

public interface Work {
    void doWork(QAutomationArtifactManipulator artifactManipulator,
                EnvironmentVariableContext environmentVariableContext,
                TaskExtension taskExtension);

    String description();

    void cancel(EnvironmentVariableContext environmentVariableContext);
}
