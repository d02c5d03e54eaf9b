/*
 * A cancel builder that reports the cancellation through the job's publisher and then ends running
 * processes through CommandLine.destroyAllRunning.
 */
package com.evlerix.qtest.automation.domain.builder;

import com.evlerix.qtest.automation.domain.TestLogElement;
import com.evlerix.qtest.automation.plugin.access.pluggable.task.TaskExtension;
import com.evlerix.qtest.automation.util.command.CommandLine;
import com.evlerix.qtest.automation.util.command.EnvironmentVariableContext;
import com.evlerix.qtest.automation.work.DefaultQAutomationPublisher;

/**
 * The cancel builder of the command builders: it ends the processes the job started.
 */
public class BuilderForKillAllChildTask extends Builder {
    private static final long serialVersionUID = 2216452377614823125L;

    public BuilderForKillAllChildTask() {
        // Null conditions make allowRun return true for any result, and a null cancel builder
        // makes cancel on this builder do nothing.
        super(null, null, "Kill all child processes");
    }

    @Override
    public void build(TestLogElement logElement, DefaultQAutomationPublisher publisher,
                      EnvironmentVariableContext context, TaskExtension taskExtension) {
        publisher.reportAction("Cancelling: ending running processes");
        CommandLine.destroyAllRunning();
    }
}
