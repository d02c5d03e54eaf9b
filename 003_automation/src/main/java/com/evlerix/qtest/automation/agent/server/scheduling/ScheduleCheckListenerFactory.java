/*
 * Creates the configured number of ScheduleCheckListener instances and subscribes each to
 * ScheduleCheckQueue, handing every one the same completed topic, performance logger and job
 * service. Nothing is subscribed until initialize is called; the constructor only stores the
 * dependencies.
 */
package com.evlerix.qtest.automation.agent.server.scheduling;

import com.evlerix.qtest.automation.agent.server.perf.SchedulingPerformanceLogger;
import com.evlerix.qtest.automation.agent.server.service.job.JobService;
import com.evlerix.qtest.automation.util.SystemEnvironment;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ScheduleCheckListenerFactory {
    private ScheduleCheckCompletedTopic topic;
    private ScheduleCheckQueue queue;
    private SystemEnvironment systemEnvironment;
    private SchedulingPerformanceLogger schedulingPerformanceLogger;
    private JobService jobService;

    @Autowired
    public ScheduleCheckListenerFactory(ScheduleCheckCompletedTopic topic,
                                         ScheduleCheckQueue queue,
                                         SystemEnvironment systemEnvironment,
                                         SchedulingPerformanceLogger schedulingPerformanceLogger,
                                         JobService jobService) {
        this.topic = topic;
        this.queue = queue;
        this.systemEnvironment = systemEnvironment;
        this.schedulingPerformanceLogger = schedulingPerformanceLogger;
        this.jobService = jobService;
    }

    public void initialize () {
        // A count of zero or less adds no listeners, and each call adds a further set: with a
        // count of 3, calling initialize twice leaves 6 listeners on the queue.
        int numberOfMaterialCheckListener = systemEnvironment.getNumberOfMaterialCheckListener();

        for (int i = 0; i < numberOfMaterialCheckListener; i++) {
            // Each listener is its own object, but all of them serialize their fetch on the
            // class-wide lock in ScheduleCheckListener.
            this.queue.addListener(new ScheduleCheckListener(topic, schedulingPerformanceLogger, jobService));
        }
    }
}
