/*
 * Handles a schedule-check request for one host: it logs the pickup, fetches jobs for the host and
 * agent under a lock, then posts a completion message on ScheduleCheckCompletedTopic so waiting
 * jobs get scheduled. Instances are built by ScheduleCheckListenerFactory rather than by Spring,
 * several at a time, and all of them share the same lock.
 */
package com.evlerix.qtest.automation.agent.server.scheduling;

import com.evlerix.qtest.automation.agent.server.messaging.QAutomationMessageListener;
import com.evlerix.qtest.automation.agent.server.perf.SchedulingPerformanceLogger;
import com.evlerix.qtest.automation.agent.server.service.job.JobService;

import org.apache.log4j.Logger;

public class ScheduleCheckListener implements QAutomationMessageListener<ScheduleCheckMessage> {

	private static final Logger LOG = Logger.getLogger(ScheduleCheckListener.class);

	private ScheduleCheckCompletedTopic checkCompletedTopic;

    private SchedulingPerformanceLogger schedulingPerformanceLogger;

    private JobService jobService;

	public ScheduleCheckListener(ScheduleCheckCompletedTopic checkCompletedTopic, SchedulingPerformanceLogger schedulingPerformanceLogger, JobService jobService) {
		this.checkCompletedTopic = checkCompletedTopic;
        this.schedulingPerformanceLogger = schedulingPerformanceLogger;
        this.jobService = jobService;
	}

	@Override
	public void onMessage(ScheduleCheckMessage message) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("ScheduleCheckMessage for: " + message.hostIdentifier()
					+ " is received");
		}
		try {
		    schedulingPerformanceLogger.pickupHostForScheduleCheck(message.trackingId(), message.hostIdentifier());

			// The listeners run side by side: a job one of them stores must be committed before
			// another looks it up, or the job is stored, and run, twice.
			synchronized (ScheduleCheckListener.class) {
				// The lock is the class object, so it spans every instance in this JVM; with
				// several listeners created by the factory, only one fetch runs at a time.
				jobService.fetchJob(message.hostIdentifier(), message.agentId());
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug("Finished checking for host: "
						+ message.hostIdentifier());
			}
		} catch (Exception e) {
            // Any failure is logged and rethrown wrapped in a RuntimeException, and the finally
            // block still runs first.
            LOG.error(e.getMessage(), e);
            throw new RuntimeException(e);
		} finally {
			// Posting in finally sends the completion message even when the fetch failed, so the
			// scheduling pass in ScheduleCheckCompletedTopicListener still runs.
			checkCompletedTopic.post(new ScheduleCheckCompletedMessage(message.hostIdentifier(), message.trackingId()));
            schedulingPerformanceLogger.postingMessageAboutScheduleCheckCompletion(message.trackingId(), message.hostIdentifier());

			if (LOG.isDebugEnabled()) {
                LOG.debug("Finished posting checkCompletedMessage for host: "
                        + message.hostIdentifier());
            }
		}
	}
}
