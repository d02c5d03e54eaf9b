/*
 * Keeps the stored connection state of the system in step with ping results. It subscribes to
 * SchedulePingCompletedTopic when it is constructed. For each result, it passes
 * updateSystemInformation a callback that writes the message's connected flag into the
 * SystemInformation it receives.
 */
package com.evlerix.qtest.automation.agent.server.scheduling.ping;

import com.evlerix.qtest.automation.agent.server.domain.SystemInformation;
import com.evlerix.qtest.automation.agent.server.messaging.QAutomationMessageListener;
import com.evlerix.qtest.automation.agent.server.service.SystemConfigurationService;
import com.evlerix.qtest.automation.agent.server.util.Predicate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Listen to {@link SchedulePingCompletedMessage}, and update the {@link SystemInformation}.
 *
 */
@Component
public class SchedulePingTopicListener implements QAutomationMessageListener<SchedulePingCompletedMessage> {

    private SystemConfigurationService configurationService;

    @Autowired
    public SchedulePingTopicListener(final SystemConfigurationService configurationService,
            final SchedulePingCompletedTopic schedulePingCompletedTopic) {
        super();
        this.configurationService = configurationService;
        // Subscribing here lets this bean receive results as soon as Spring creates it.
        schedulePingCompletedTopic.addListener(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.evlerix.qtest.automation.agent.server.messaging.QAutomationMessageListener#onMessage(com.evlerix.qtest.automation.
     * agent.server.messaging.QAutomationMessage)
     */
    @Override
    public void onMessage(final SchedulePingCompletedMessage message) {
        // The anonymous Predicate captures the final message parameter. What
        // updateSystemInformation does with the returned false is decided by that method.
        configurationService.updateSystemInformation(new Predicate<SystemInformation>() {
            /*
             * (non-Javadoc)
             * 
             * @see com.evlerix.qtest.automation.agent.server.util.Predicate#apply(java.lang.Object)
             */
            @Override
            public boolean apply(SystemInformation input) {
                // Each result overwrites the flag, whether it succeeded or failed, so the most
                // recently handled ping decides the state. The host identifier and tracking id are
                // not consulted.
                input.setConnected(message.isConnected());
                return false;
            }
        });
    }
}
