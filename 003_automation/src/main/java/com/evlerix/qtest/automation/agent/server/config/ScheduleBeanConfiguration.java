/*
 * Schedules the ping task. An executor factory bean runs a single task, a PingTask built from the
 * ping queue, configuration service and performance logger. The first run comes 1000 ms after the
 * executor starts, and runs repeat after that.
 */
package com.evlerix.qtest.automation.agent.server.config;

import com.evlerix.qtest.automation.agent.server.perf.SchedulingPerformanceLogger;
import com.evlerix.qtest.automation.agent.server.scheduling.ping.SchedulePingQueue;
import com.evlerix.qtest.automation.agent.server.service.SystemConfigurationService;
import com.evlerix.qtest.automation.agent.server.service.ping.PingTask;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ScheduledExecutorFactoryBean;
import org.springframework.scheduling.concurrent.ScheduledExecutorTask;

@Configuration
public class ScheduleBeanConfiguration {

	@Value("${agent.schedule.ping.interval}")
	private int schedulePingInterval;

	@Autowired
	private SchedulePingQueue pingQueue;

	@Autowired
	private SystemConfigurationService configurationService;

	@Autowired
	private SchedulingPerformanceLogger performanceLogger;

	/**
	 * On context close, destroy shuts down the executor and with it the ping task.
	 */
	@Bean(destroyMethod = "destroy")
	public ScheduledExecutorFactoryBean scheduledExecutorFactoryBean() {
		ScheduledExecutorFactoryBean executor = new ScheduledExecutorFactoryBean();
		executor.setScheduledExecutorTasks(pingSchedule());
		return executor;
	}

	@Bean
	public ScheduledExecutorTask pingSchedule() {
		ScheduledExecutorTask task = new ScheduledExecutorTask();
		task.setDelay(1000L);
		// The period is in milliseconds and comes from agent.schedule.ping.interval. Runs use
		// fixed delay, the default, so each interval counts from the end of the previous run. A
		// value of zero or less makes the task run only once.
		task.setPeriod(schedulePingInterval);
		task.setRunnable(new PingTask(pingQueue, configurationService,
				performanceLogger));
		return task;
	}
}
