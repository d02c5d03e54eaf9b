/*
 * Spring bean that sends SchedulePingCompletedMessage instances over the messaging service under
 * the name "schedule-ping-topic". Listeners subscribe through addListener, as
 * SchedulePingTopicListener does.
 */
package com.evlerix.qtest.automation.agent.server.scheduling.ping;

import com.evlerix.qtest.automation.agent.server.messaging.MessagingService;
import com.evlerix.qtest.automation.agent.server.messaging.QAutomationMessageTopic;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Notification topic for {@link SchedulePingCompletedMessage}.
 *
 */
@Component
public class SchedulePingCompletedTopic extends QAutomationMessageTopic<SchedulePingCompletedMessage> {

    @Autowired
    public SchedulePingCompletedTopic(final MessagingService messagingService) {
        super(messagingService, "schedule-ping-topic");
    }
}
