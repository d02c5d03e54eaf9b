/*
 * Spring component for the "schedule-check-completed" topic: ScheduleCheckListener posts
 * ScheduleCheckCompletedMessage here and ScheduleCheckCompletedTopicListener subscribes to it,
 * with the messaging service and channel name handed to the base class.
 */
package com.evlerix.qtest.automation.agent.server.scheduling;

import com.evlerix.qtest.automation.agent.server.messaging.MessagingService;
import com.evlerix.qtest.automation.agent.server.messaging.QAutomationMessageTopic;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ScheduleCheckCompletedTopic extends QAutomationMessageTopic<ScheduleCheckCompletedMessage> {

    @Autowired
    public ScheduleCheckCompletedTopic(MessagingService messagingService) {
        super(messagingService, "schedule-check-completed");
    }
}
