/*
 * Routes each task to the TaskBuilder registered for its runtime class and returns the Builder
 * that implementation creates. Spring injects the Ant, Exec and Maven builders into the
 * constructor, which fills the lookup map once. builderFor then finds the builder and passes it
 * this factory, the task and the agent.
 */
package com.evlerix.qtest.automation.agent.server.service.builders;

import com.evlerix.qtest.automation.agent.server.domain.Agent;
import com.evlerix.qtest.automation.config.AntTask;
import com.evlerix.qtest.automation.config.ExecTask;
import com.evlerix.qtest.automation.config.MavenTask;
import com.evlerix.qtest.automation.domain.Task;
import com.evlerix.qtest.automation.domain.builder.Builder;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Build factory for creating specific builder for task configuration.
 */
@Component
public class BuilderFactory {

  private final Map<Class<? extends Task>, TaskBuilder> taskBuilderMap = new HashMap<>();

  @Autowired
  public BuilderFactory(
      AntTaskBuilder antTaskBuilder,
      ExecTaskBuilder execTaskBuilder,
      MavenTaskBuilder mavenTaskBuilder
  ) {
    this.taskBuilderMap.put(AntTask.class, antTaskBuilder);
    this.taskBuilderMap.put(ExecTask.class, execTaskBuilder);
    this.taskBuilderMap.put(MavenTask.class, mavenTaskBuilder);
  }

  public Builder builderFor(Task task, Agent currentAgent) {
    return getBuilderImplementation(task).createBuilder(this, task, currentAgent);
  }

  private TaskBuilder getBuilderImplementation(Task task) {
    // Matching uses the exact class from getClass(), so a subclass of a registered task type is
    // not found and fails here with a RuntimeException naming that class.
    if (!taskBuilderMap.containsKey(task.getClass())) throw new RuntimeException("Unexpected type of task: " + task.getClass());
    return taskBuilderMap.get(task.getClass());
  }

}
