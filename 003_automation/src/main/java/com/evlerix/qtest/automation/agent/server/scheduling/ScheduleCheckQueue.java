/*
 * Spring component for the "schedule-check" queue, to which ScheduleCheckListenerFactory adds its
 * ScheduleCheckListener instances so that each ScheduleCheckMessage posted here leads to a host
 * check.
 */
package com.evlerix.qtest.automation.agent.server.scheduling;

import com.evlerix.qtest.automation.agent.server.messaging.MessagingService;
import com.evlerix.qtest.automation.agent.server.messaging.QAutomationMessageQueue;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ScheduleCheckQueue extends QAutomationMessageQueue<ScheduleCheckMessage> {

    @Autowired
    public ScheduleCheckQueue(MessagingService messagingService) {
        super(messagingService, "schedule-check");
    }
}
