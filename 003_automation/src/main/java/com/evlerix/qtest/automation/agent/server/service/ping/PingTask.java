/*
 * A runnable that queues a ping instead of sending one. Each run reads the current host identity
 * from configuration and, if that identity has a guid or a server id, posts a scheduling message
 * to the ping queue.
 */
package com.evlerix.qtest.automation.agent.server.service.ping;

import com.evlerix.qtest.automation.agent.server.perf.SchedulingPerformanceLogger;
import com.evlerix.qtest.automation.agent.server.scheduling.ping.SchedulePingMessage;
import com.evlerix.qtest.automation.agent.server.scheduling.ping.SchedulePingQueue;
import com.evlerix.qtest.automation.agent.server.service.SystemConfigurationService;
import com.evlerix.qtest.automation.domain.HostIdentifier;

public class PingTask implements Runnable {
    private final SchedulePingQueue pingQueue;
    private final SystemConfigurationService configurationService;
    private final SchedulingPerformanceLogger performanceLogger;

    public PingTask(SchedulePingQueue pingQueue, SystemConfigurationService configurationService, SchedulingPerformanceLogger performanceLogger) {
        this.pingQueue = pingQueue;
        this.configurationService = configurationService;
        this.performanceLogger = performanceLogger;
    }

    @Override
    public void run() {
        HostIdentifier hostIdentifier = configurationService.hostIdentifier();

        if (hostIdentifier.guid() != null || hostIdentifier.serverId() != null) {
            // The context id from the performance logger travels inside the message, so later ping
            // work can be tied back to this enqueue. A host with neither a guid nor a server id
            // posts nothing.
            long contextId = performanceLogger.sendToSchedulePingQueue(hostIdentifier);
            pingQueue.post(new SchedulePingMessage(hostIdentifier, contextId));
        }
    }
}
