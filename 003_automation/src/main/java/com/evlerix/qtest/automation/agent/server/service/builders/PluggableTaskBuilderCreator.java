/*
 * Creates a PluggableTaskBuilder for a plugin-defined task. It hands over the task's conditions, a
 * fresh child-killing builder, the task itself, a display label built from the plugin's
 * configuration ID, and the current agent's test directory.
 */
package com.evlerix.qtest.automation.agent.server.service.builders;

import com.evlerix.qtest.automation.agent.server.domain.Agent;
import com.evlerix.qtest.automation.config.pluggable.task.PluggableTask;
import com.evlerix.qtest.automation.domain.Task;
import com.evlerix.qtest.automation.domain.builder.Builder;
import com.evlerix.qtest.automation.domain.builder.BuilderForKillAllChildTask;
import com.evlerix.qtest.automation.domain.builder.pluggable.task.PluggableTaskBuilder;
import com.evlerix.qtest.automation.plugin.access.pluggable.task.TaskExtension;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PluggableTaskBuilderCreator implements TaskBuilder {

  private TaskExtension taskExtension;

  @Autowired
  public PluggableTaskBuilderCreator(TaskExtension taskExtension) {
    this.taskExtension = taskExtension;
  }

  @Override
  public Builder createBuilder(BuilderFactory factory, Task task, Agent currentAgent) {
    BuilderForKillAllChildTask killTaskExecutor = new BuilderForKillAllChildTask();
    // Unlike the command builders, this one reads currentAgent, so it must not be null. The task
    // must be a PluggableTask, or the cast throws. A plugin whose configuration ID is x gets the
    // label "Plugin with ID: x".
    return new PluggableTaskBuilder(task.getConditions(), killTaskExecutor, (PluggableTask) task,
        "Plugin with ID: " + ((PluggableTask) task).getPluginConfiguration().getId(), currentAgent.getTestDirectory());
  }
}
