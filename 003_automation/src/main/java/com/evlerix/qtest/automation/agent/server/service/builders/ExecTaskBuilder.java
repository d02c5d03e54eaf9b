/*
 * Turns an ExecTask into a command builder, choosing between the two argument forms the task can
 * carry.
 */
package com.evlerix.qtest.automation.agent.server.service.builders;

import com.evlerix.qtest.automation.agent.server.domain.Agent;
import com.evlerix.qtest.automation.config.ExecTask;
import com.evlerix.qtest.automation.domain.Task;
import com.evlerix.qtest.automation.domain.builder.Builder;
import com.evlerix.qtest.automation.domain.builder.BuilderForKillAllChildTask;
import com.evlerix.qtest.automation.domain.builder.CommandBuilder;
import com.evlerix.qtest.automation.domain.builder.CommandBuilderWithArgList;

import java.io.File;

import org.springframework.stereotype.Component;

@Component
public class ExecTaskBuilder implements TaskBuilder {

  @Override
  public Builder createBuilder(BuilderFactory factory, Task task, Agent currentAgent) {
    ExecTask execTask = (ExecTask) task;

    String workingDirectory = execTask.workingDirectory();
    String command = execTask.command();

    // A non-empty argument list wins: its entries go to CommandBuilderWithArgList as a string
    // array, and the single args string is ignored. Otherwise CommandBuilder receives the args
    // string. Unlike the Ant and Maven builders, neither branch passes a failure marker text.
    if (!execTask.getArgList().isEmpty()) {
      return new CommandBuilderWithArgList(command, execTask.getArgList().toStringArray(), new File(workingDirectory), execTask.getConditions(), new BuilderForKillAllChildTask(), execTask.getTypeForDisplay());
    }

    return new CommandBuilder(command, execTask.getArgs(), new File(workingDirectory), execTask.getConditions(), new BuilderForKillAllChildTask(), execTask.getTypeForDisplay());
  }
}
