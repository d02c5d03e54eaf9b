/*
 * Runs the agent's one-time service startup in response to Spring's ContextRefreshedEvent. A guard
 * flag and the synchronized method let the sequence run at most once, even if the root context
 * refreshes again or events arrive on several threads. The four initialize calls run in a fixed
 * order. An exception from one of them stops the later ones, and because the flag is already set
 * they are not tried again on a later refresh.
 */
package com.evlerix.qtest.automation.agent.server.initialize;

import com.evlerix.qtest.automation.agent.server.scheduling.ScheduleCheckListenerFactory;
import com.evlerix.qtest.automation.agent.server.service.SystemConfigurationService;
import com.evlerix.qtest.automation.agent.server.service.TimerScheduler;
import com.evlerix.qtest.automation.agent.server.service.job.JobService;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;

/**
 * Sets up the services once the root context has refreshed: system configuration first, then the
 * jobs left scheduled, the schedule-check listeners and the polling timer. Events of the web
 * contexts are passed up to the root as well and are skipped.
 */
@Component
public class StartupInitializer implements ApplicationListener<ContextRefreshedEvent> {

	private static final Logger LOG = Logger.getLogger(StartupInitializer.class);

	/**
	 * The context this bean was created in. Incoming events are compared with it by identity, and
	 * events from any other context are ignored.
	 */
	private final ApplicationContext applicationContext;
	private final SystemConfigurationService systemConfigurationService;
	private final JobService jobService;
	private final ScheduleCheckListenerFactory scheduleCheckListenerFactory;
	private final TimerScheduler timerScheduler;
	private boolean initialized;

	@Autowired
	public StartupInitializer(ApplicationContext applicationContext,
			SystemConfigurationService systemConfigurationService, JobService jobService,
			ScheduleCheckListenerFactory scheduleCheckListenerFactory, TimerScheduler timerScheduler) {
		this.applicationContext = applicationContext;
		this.systemConfigurationService = systemConfigurationService;
		this.jobService = jobService;
		this.scheduleCheckListenerFactory = scheduleCheckListenerFactory;
		this.timerScheduler = timerScheduler;
	}

	@Override
	public synchronized void onApplicationEvent(ContextRefreshedEvent event) {
		if (initialized || event.getApplicationContext() != applicationContext) {
			return;
		}
		// The flag is set before the calls, so a failing initializer cannot start the sequence a
		// second time. Neither can a refresh raised on the same thread during these calls, which
		// the reentrant lock would let through.
		initialized = true;
		LOG.info("[Startup] Initializing services.");
		systemConfigurationService.initialize();
		jobService.initialize();
		scheduleCheckListenerFactory.initialize();
		timerScheduler.initialize();
	}
}
