/*
 * Hands a pluggable task its execution context. The working directory is returned as given,
 * environment variables come from the shared variable context, and the console is built over the
 * test log element and the publisher. Nothing is cached, so each accessor call produces a fresh
 * wrapper around the same shared objects.
 */
package com.evlerix.qtest.automation.domain.builder.pluggable.task;

import com.evlerix.qtest.automation.domain.TestLogElement;
import com.evlerix.qtest.automation.plugin.api.task.Console;
import com.evlerix.qtest.automation.plugin.api.task.EnvironmentVariables;
import com.evlerix.qtest.automation.plugin.api.task.TaskExecutionContext;
import com.evlerix.qtest.automation.util.command.EnvironmentVariableContext;
import com.evlerix.qtest.automation.work.DefaultQAutomationPublisher;

public class PluggableTaskContext implements TaskExecutionContext {
    private final TestLogElement testLogElement;
    private final DefaultQAutomationPublisher publisher;
    private final EnvironmentVariableContext environmentVariableContext;
    private final String workingDir;

    public PluggableTaskContext(TestLogElement testLogElement, DefaultQAutomationPublisher publisher,
                                EnvironmentVariableContext environmentVariableContext, String workingDir) {
        this.testLogElement = testLogElement;
        this.publisher = publisher;
        this.environmentVariableContext = environmentVariableContext;
        this.workingDir = workingDir;
    }

    @Override
    public EnvironmentVariables environment() {
        // Because a new view is built on each call, the map it exposes is taken when environment()
        // is called, not when this context was made.
        return new PluggableTaskEnvironmentVariables(environmentVariableContext);
    }

    @Override
    public Console console() {
        return new PluggableTaskConsole(testLogElement, publisher);
    }

    @Override
    public String workingDir() {
        return this.workingDir;
    }
}
