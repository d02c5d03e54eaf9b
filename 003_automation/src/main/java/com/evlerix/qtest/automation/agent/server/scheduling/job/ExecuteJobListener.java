/*
 * Launches one job per ExecuteJobMessage and brackets the launch with pickup and completion
 * entries in the scheduling performance log. It subscribes itself to ExecuteJobQueue in its
 * constructor, after its fields are set.
 */
package com.evlerix.qtest.automation.agent.server.scheduling.job;

import com.evlerix.qtest.automation.agent.server.messaging.QAutomationMessageListener;
import com.evlerix.qtest.automation.agent.server.perf.SchedulingPerformanceLogger;
import com.evlerix.qtest.automation.agent.server.service.ServiceException;
import com.evlerix.qtest.automation.agent.server.service.job.launcher.JobLauncherService;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Intent: Listen for Execute Job messages and kick off the job
 */
@Component
public class ExecuteJobListener implements QAutomationMessageListener<ExecuteJobMessage> {
    private static final Logger LOG = Logger.getLogger(ExecuteJobListener.class);

    private SchedulingPerformanceLogger performanceLogger;
    private JobLauncherService launcherService;

    @Autowired
    public ExecuteJobListener(JobLauncherService launcherService, ExecuteJobQueue queue, SchedulingPerformanceLogger performanceLogger){
        this.performanceLogger = performanceLogger;
        this.launcherService = launcherService;

        queue.addListener(this);
    }

    @Override
    public void onMessage(ExecuteJobMessage message) {
        // Pickup is logged before the try, so if this call throws, no completion entry is written.
        performanceLogger.pickupJobForExecuting(message.trackingId(), message.identifier());

        try {
            launcherService.launch(message.identifier());
        } catch (ServiceException e) {
            // A ServiceException is logged and swallowed, so the message counts as handled; other
            // exceptions still leave the method after the finally block.
            LOG.error("An error occurs during launching the task", e);
        } finally {
            // Being in finally, the completion entry is written whether the launch succeeded or
            // failed.
            performanceLogger.executeJobCompletion(message.trackingId(), message.identifier());
        }
    }
}
