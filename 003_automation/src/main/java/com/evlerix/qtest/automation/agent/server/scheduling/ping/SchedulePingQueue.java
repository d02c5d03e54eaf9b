package com.evlerix.qtest.automation.agent.server.scheduling.ping;

import com.evlerix.qtest.automation.agent.server.messaging.MessagingService;
import com.evlerix.qtest.automation.agent.server.messaging.QAutomationMessageQueue;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * QAutomation scheduling ping queue, used by the scheduling jobs.
 *
 */
@Component
public class SchedulePingQueue extends QAutomationMessageQueue<SchedulePingMessage> {

    /**
     * Construct a new instance of SchedulePingQueue, initialize the "schedule-ping" queue.
     */
    @Autowired
    public SchedulePingQueue(final MessagingService messagingService) {
        // Passes the fixed name "schedule-ping" to the base class. SchedulePingListener registers
        // itself on this queue in its constructor, and results go to the separately named
        // "schedule-ping-topic".
        super(messagingService, "schedule-ping");
    }
}
