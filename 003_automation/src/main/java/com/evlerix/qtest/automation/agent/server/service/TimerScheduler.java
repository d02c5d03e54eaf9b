/*
 * Drives periodic schedule checks through Quartz. initialize obtains and starts the scheduler and
 * schedules one job for the host guid that fires every polling-frequency minutes throughout each
 * day. It then registers this object as a configuration listener. On each change, every trigger
 * and job in the AgentTimers group is removed and the host job is added again with the new
 * frequency. Each firing runs ScheduleHostQuartzJob, which takes ScheduleCheckNotificationService
 * from the job data map and sends a check for every agent.
 */
package com.evlerix.qtest.automation.agent.server.service;

import com.evlerix.qtest.automation.agent.server.config.system.SystemConfiguration;
import com.evlerix.qtest.automation.agent.server.listener.SystemConfigChangedListener;
import com.evlerix.qtest.automation.domain.HostIdentifier;

import java.util.LinkedList;
import java.util.Set;

import org.apache.log4j.Logger;
import org.quartz.DailyTimeIntervalScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.matchers.GroupMatcher;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class TimerScheduler implements SystemConfigChangedListener {

	private static final Logger LOG = Logger.getLogger(TimerScheduler.class);
	private static final String AGENT_GROUPS = "AgentTimers";

	/**
	 * Null until initialize runs; onConfigChanged relies on it being set.
	 */
	private Scheduler quartzScheduler;
	private SchedulerFactory quartzScheduleFactory;
	private ScheduleCheckNotificationService scheduleCheckService;
	private SystemConfigurationService systemConfigurationService;

	@Autowired
	public TimerScheduler(SchedulerFactory quartSchedulerFactory,
			ScheduleCheckNotificationService scheduleCheckService,
			SystemConfigurationService systemConfigurationService) {
		this.quartzScheduleFactory = quartSchedulerFactory;
		this.scheduleCheckService = scheduleCheckService;
		this.systemConfigurationService = systemConfigurationService;
	}

	/**
	 * Registration comes last so no change notification can arrive before quartzScheduler is
	 * assigned; a SchedulerException earlier leaves this listener unregistered, so later changes
	 * never reschedule.
	 */
	public void initialize() {
		try {
			this.quartzScheduler = quartzScheduleFactory.getScheduler();
			if (!quartzScheduler.isStarted()) {
				quartzScheduler.start();
			}
			// If the guid is still empty at this point, nothing is scheduled until a configuration
			// change calls scheduleJob again.
			scheduleJob(quartzScheduler, systemConfigurationService.hostIdentifier(),
					systemConfigurationService.systemConfiguration().getPollingFrequency());
			systemConfigurationService.register(this);
		} catch (SchedulerException e) {
			LOG.error("Failed to initialize timer", e);
		}
	}

	private void scheduleJob(Scheduler quartzScheduler, HostIdentifier hostIdentifier, int pollingFrequency) {
		// The guid is the Quartz identity of both trigger and job, so without it there is nothing
		// to key them by.
		if (!StringUtils.hasLength(hostIdentifier.guid())) {
			return;
		}

		try {
			// For example, a polling frequency of 20 makes the trigger fire every 20 minutes over
			// the whole day; scheduling the same guid again without removing the old job makes
			// Quartz throw, which the catch below logs.
			Trigger trigger = TriggerBuilder.newTrigger().withIdentity(hostIdentifier.guid(), AGENT_GROUPS).withSchedule(DailyTimeIntervalScheduleBuilder
					.dailyTimeIntervalSchedule().withIntervalInMinutes(pollingFrequency).onEveryDay())
					.build();

			JobDetail jobDetail = JobBuilder.newJob().withIdentity(hostIdentifier.guid(), AGENT_GROUPS).setJobData(jobDataMapFor(hostIdentifier))
					.ofType(ScheduleHostQuartzJob.class).build();

			quartzScheduler.scheduleJob(jobDetail, trigger);

			LOG.info("Initialized timer for host identifier: " + hostIdentifier.guid() + " with every " + pollingFrequency + " minute(s).");
		} catch (SchedulerException e) {
			LOG.error("Could not register host schedule '" + hostIdentifier.guid() + "' with timer", e);
		}
	}

	private JobDataMap jobDataMapFor(HostIdentifier hostIdentifier) {
		JobDataMap jobDataMap = new JobDataMap();
		// This key must match the string read in ScheduleHostQuartzJob.execute.
		jobDataMap.put("ScheduleCheckService", scheduleCheckService);
		return jobDataMap;
	}

	@Override
	public void onConfigChanged(SystemConfiguration configuration) {
		// The old trigger and job must go first, because the new ones reuse the same guid keys.
		unscheduleAllJobs();
		scheduleJob(quartzScheduler, systemConfigurationService.hostIdentifier(), configuration.getPollingFrequency());
	}

	private void unscheduleAllJobs() {
		try {
			Set<TriggerKey> triggerKeys = quartzScheduler.getTriggerKeys(GroupMatcher
					.groupEquals(AGENT_GROUPS));
			quartzScheduler.unscheduleJobs(new LinkedList<TriggerKey>(triggerKeys));
			Set<JobKey> jobKeys = quartzScheduler.getJobKeys(GroupMatcher
					.groupEquals(AGENT_GROUPS));
			quartzScheduler.deleteJobs(new LinkedList<JobKey>(jobKeys));
		} catch (SchedulerException e) {
			// After a failure here, onConfigChanged still calls scheduleJob, which can then hit
			// the existing keys and log its own error.
			LOG.error("Could not unschedule quartz jobs", e);
		}
	}

	/**
	 * Quartz creates this class itself on each firing, so it is public and static and takes
	 * everything it needs from the job data map.
	 */
	public static class ScheduleHostQuartzJob implements Job {

		@Override
		public void execute(JobExecutionContext context) throws JobExecutionException {
			// Reads back the service instance that jobDataMapFor stored under the same key.
			ScheduleCheckNotificationService scheduleCheckService = (ScheduleCheckNotificationService) context
					.getJobDetail()
					.getJobDataMap()
					.get("ScheduleCheckService");
			// Every firing sends a new check for every agent (agent id 0).
			scheduleCheckService.sendScheduleCheck();
		}

	}

}
