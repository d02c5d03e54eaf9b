/*
 * Reacts to each completed schedule check by loading every waiting job and trying to schedule each
 * one, logging start, errors and end under the message's tracking id and host. It subscribes
 * itself to ScheduleCheckCompletedTopic in its constructor, so creating the bean is what connects
 * it to the topic.
 */
package com.evlerix.qtest.automation.agent.server.scheduling;

import com.evlerix.qtest.automation.agent.server.messaging.QAutomationMessageListener;
import com.evlerix.qtest.automation.agent.server.perf.PerformanceLogger;
import com.evlerix.qtest.automation.agent.server.service.ServiceException;
import com.evlerix.qtest.automation.agent.server.service.job.JobService;
import com.evlerix.qtest.automation.domain.job.JobDetail;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ScheduleCheckCompletedTopicListener implements QAutomationMessageListener<ScheduleCheckCompletedMessage> {
    private JobService                 jobService;

    private PerformanceLogger logger;

    @Autowired
    public ScheduleCheckCompletedTopicListener(JobService jobService, ScheduleCheckCompletedTopic topic, PerformanceLogger logger) {
        this.jobService = jobService;
        this.logger = logger;

        // The fields are set before subscribing, so a message delivered right away finds the job
        // service and logger ready.
        topic.addListener(this);
    }

    @Override
    public void onMessage(ScheduleCheckCompletedMessage message) {
        logger.log("SCH-CHECK-TOPIC {} {}", message.trackingId(), message.hostIdentifier());

        // The waiting list is fetched fresh on every message, whichever host finished, so the host
        // and tracking id are used only in the log lines.
        List<JobDetail> jobDetails = jobService.findWaitingJobDetails();
        logger.log("SCH-CHECK-TOPIC {} {} received total {} jobs, starting schedule task...", message.trackingId(), message.hostIdentifier(), jobDetails.size());

        for (JobDetail jobDetail : jobDetails) {
            // A ServiceException on one job is logged and the loop moves on to the next job; any
            // other exception leaves the loop and skips the ending log line.
            try {
                jobService.scheduleJob(jobDetail);
            } catch (ServiceException e) {
                logger.log("SCH-CHECK-TOPIC {} {} an error occurs during scheduling the job {}", message.trackingId(), message.hostIdentifier(), jobDetail, e);
            }
        }

        logger.log("SCH-CHECK-TOPIC {} {} received total {} jobs, ending schedule task...", message.trackingId(), message.hostIdentifier(), jobDetails.size());
    }
}
