/*
 * Registers the messaging service, an ActiveMQ implementation built from the system environment.
 * Spring calls its stop method when the context closes. An exception from the constructor fails
 * context startup.
 */
package com.evlerix.qtest.automation.agent.server.config;

import com.evlerix.qtest.automation.agent.server.messaging.MessagingService;
import com.evlerix.qtest.automation.agent.server.messaging.activemq.ActiveMqMessagingService;
import com.evlerix.qtest.automation.util.SystemEnvironment;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

@Configuration
public class MessagingBeanConfiguration {

	@Autowired
	private SystemEnvironment systemEnvironment;

	@Scope("singleton")
	@Bean(destroyMethod = "stop")
	public MessagingService messagingService() throws Exception {
		return new ActiveMqMessagingService(systemEnvironment);
	}
}
