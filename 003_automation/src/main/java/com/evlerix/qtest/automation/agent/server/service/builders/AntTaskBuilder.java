/*
 * Turns an AntTask configuration into a CommandBuilder that runs the task's command and arguments
 * in its working directory, with its conditions, a fresh child-killing builder and the Ant failure
 * text "BUILD FAILED". BuilderFactory selects this class only for tasks whose runtime class is
 * exactly AntTask.
 */
package com.evlerix.qtest.automation.agent.server.service.builders;

import com.evlerix.qtest.automation.agent.server.domain.Agent;
import com.evlerix.qtest.automation.config.AntTask;
import com.evlerix.qtest.automation.domain.Task;
import com.evlerix.qtest.automation.domain.builder.Builder;
import com.evlerix.qtest.automation.domain.builder.BuilderForKillAllChildTask;
import com.evlerix.qtest.automation.domain.builder.CommandBuilder;

import java.io.File;

import org.springframework.stereotype.Component;

/**
 * Ant builder concrete implementation.
 */
@Component
public class AntTaskBuilder implements TaskBuilder {
  @Override
  public Builder createBuilder(BuilderFactory factory, Task task, Agent currentAgent) {
    // Precondition: the task must be an AntTask, or this cast throws ClassCastException.
    AntTask antTask = (AntTask) task;
    String workingDirectory = antTask.workingDirectory();
    String arguments = antTask.arguments();
    return new CommandBuilder(antTask.command(), arguments, new File(workingDirectory), task.getConditions(), new BuilderForKillAllChildTask(), task.getTypeForDisplay(), "BUILD FAILED");
  }
}
