/*
 * Type-safe wrapper that binds a topic name to a MessagingService. post and addListener forward to
 * it with the stored name, so T is checked only at compile time.
 */
package com.evlerix.qtest.automation.agent.server.messaging;

/**
 * A named publish-subscribe channel: each posted message reaches every listener.
 */
public class QAutomationMessageTopic<T extends QAutomationMessage> {

	private final MessagingService messagingService;
	private final String topicName;

	public QAutomationMessageTopic(MessagingService messagingService, String topicName) {
		this.messagingService = messagingService;
		this.topicName = topicName;
	}

	public void post(T message) {
		messagingService.sendToTopic(topicName, message);
	}

	public void addListener(QAutomationMessageListener<T> listener) {
		messagingService.addTopicListener(topicName, listener);
	}
}
