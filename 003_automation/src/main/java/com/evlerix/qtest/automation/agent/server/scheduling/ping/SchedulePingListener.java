/*
 * Does the ping work for each SchedulePingMessage taken from SchedulePingQueue. It pings the host
 * through PingService and posts a SchedulePingCompletedMessage to SchedulePingCompletedTopic. The
 * message is connected when a PongMessage comes back and disconnected when the result is null. The
 * request's tracking id is passed to both performance logger calls and to the posted message,
 * which ties the pickup, the completion and the result together.
 */
package com.evlerix.qtest.automation.agent.server.scheduling.ping;

import com.evlerix.qtest.automation.agent.server.messaging.QAutomationMessageListener;
import com.evlerix.qtest.automation.agent.server.perf.SchedulingPerformanceLogger;
import com.evlerix.qtest.automation.agent.server.service.ping.PingService;
import com.evlerix.qtest.automation.domain.HostIdentifier;

import org.qas.qtest.api.services.host.model.PongMessage;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Listen {@link SchedulePingMessage} and do the ping job, then publish to {@link SchedulePingCompletedTopic} to inform
 * that the ping operation has completed.
 *
 */
@Component
public class SchedulePingListener implements QAutomationMessageListener<SchedulePingMessage> {

    private PingService pingService;

    private SchedulePingCompletedTopic pingCompletedTopic;

    private SchedulingPerformanceLogger performanceLogger;

    /**
     * Construct a new instance of SchedulePingListener,
     *
     * @param pingService the ping service instance
     * @param pingQueue the scheduling ping queue
     * @param pingCompletedTopic the {@link SchedulePingCompletedTopic} instance
     * @param performanceLogger the {@link SchedulingPerformanceLogger} instance
     */
    @Autowired
    public SchedulePingListener(final PingService pingService,
            final SchedulePingQueue pingQueue,
            final SchedulePingCompletedTopic pingCompletedTopic,
            final SchedulingPerformanceLogger performanceLogger) {
        super();
        this.pingService = pingService;
        this.performanceLogger = performanceLogger;
        this.pingCompletedTopic = pingCompletedTopic;
        // Subscribing in the constructor means messages reach this bean as soon as Spring creates
        // it. The queue is only needed here, so it is not kept in a field.
        pingQueue.addListener(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.evlerix.qtest.automation.agent.server.messaging.QAutomationMessageListener#onMessage(com.evlerix.qtest.automation.
     * agent.server.messaging.QAutomationMessage)
     */
    @Override
    public void onMessage(final SchedulePingMessage message) {
        // Logged before the ping call, so the time between pickup and completion includes the ping
        // itself.
        performanceLogger.pickupHostForSchedulePing(message.trackingId(), message.hostIdentifier());
        HostIdentifier identifier = message.hostIdentifier();
        PongMessage pongMessage = pingService.ping(identifier);
        SchedulePingCompletedMessage completedMessage;
        // A null pong counts as not connected. If ping throws instead, neither branch runs, so no
        // completion message is posted and no completion is logged.
        if (pongMessage != null) {
            completedMessage = new SchedulePingCompletedMessage(message.hostIdentifier(), message.trackingId(), true);
            // The result is posted before the completion is logged, so connection state updates do
            // not wait on performance logging.
            pingCompletedTopic.post(completedMessage);
            performanceLogger.schedulePingCompletion(message.trackingId(), message.hostIdentifier(),
                    pongMessage.getReceivedTime());
        } else {
            completedMessage = new SchedulePingCompletedMessage(message.hostIdentifier(), message.trackingId(), false);
            pingCompletedTopic.post(completedMessage);
            // There is no received time when the host did not answer, so null is passed.
            performanceLogger.schedulePingCompletion(message.trackingId(), message.hostIdentifier(), null);
        }
    }

}
