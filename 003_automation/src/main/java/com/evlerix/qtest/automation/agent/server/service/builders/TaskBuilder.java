package com.evlerix.qtest.automation.agent.server.service.builders;

import com.evlerix.qtest.automation.agent.server.domain.Agent;
import com.evlerix.qtest.automation.domain.Task;
import com.evlerix.qtest.automation.domain.builder.Builder;

/**
 * Creates the builder for one kind of task configuration.
 */
public interface TaskBuilder {
  /**
   * Implementations cast task to their own type, which relies on the factory choosing them by the
   * task's exact class.
   */
  Builder createBuilder(BuilderFactory factory, Task task, Agent currentAgent);
}
