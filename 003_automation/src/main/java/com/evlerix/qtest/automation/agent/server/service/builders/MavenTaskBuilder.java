/*
 * Turns a MavenTask into a CommandBuilder with its command, arguments, working directory and
 * conditions, passing "BUILD FAILURE", the text Maven prints for a failed build, where the Ant
 * builder passes "BUILD FAILED".
 */
package com.evlerix.qtest.automation.agent.server.service.builders;

import com.evlerix.qtest.automation.agent.server.domain.Agent;
import com.evlerix.qtest.automation.config.MavenTask;
import com.evlerix.qtest.automation.domain.Task;
import com.evlerix.qtest.automation.domain.builder.Builder;
import com.evlerix.qtest.automation.domain.builder.BuilderForKillAllChildTask;
import com.evlerix.qtest.automation.domain.builder.CommandBuilder;

import java.io.File;

import org.springframework.stereotype.Component;

/**
 * Maven builder
 */
@Component
public class MavenTaskBuilder implements TaskBuilder {
  @Override
  public Builder createBuilder(BuilderFactory factory, Task task, Agent currentAgent) {
    // Precondition: the task must be a MavenTask, or this cast throws ClassCastException.
    MavenTask mavenTask = (MavenTask) task;
    String workingDirectory = mavenTask.workingDirectory();
    String arguments = mavenTask.arguments();
    return new CommandBuilder(mavenTask.command(), arguments, new File(workingDirectory), task.getConditions(), new BuilderForKillAllChildTask(), task.getTypeForDisplay(), "BUILD FAILURE");
  }
}
