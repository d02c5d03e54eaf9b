/*
 * Spring component for the "execute-job" queue, through which each ExecuteJobMessage reaches
 * ExecuteJobListener, which subscribes itself when constructed.
 */
package com.evlerix.qtest.automation.agent.server.scheduling.job;

import com.evlerix.qtest.automation.agent.server.messaging.MessagingService;
import com.evlerix.qtest.automation.agent.server.messaging.QAutomationMessageQueue;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ExecuteJobQueue extends QAutomationMessageQueue<ExecuteJobMessage> {
    @Autowired
    public ExecuteJobQueue(MessagingService messagingService) {
        super(messagingService, "execute-job");
    }
}
