package com.evlerix.qtest.automation.agent.server.messaging;

/**
 * A named point-to-point channel: each posted message is handled by one of its listeners.
 */
public class QAutomationMessageQueue<T extends QAutomationMessage> {

	private final MessagingService messagingService;
	private final String queueName;

	public QAutomationMessageQueue(MessagingService messagingService, String queueName) {
		this.messagingService = messagingService;
		this.queueName = queueName;
	}

	public void post(T message) {
		messagingService.sendToQueue(queueName, message);
	}

	public void addListener(QAutomationMessageListener<T> listener) {
		messagingService.addQueueListener(queueName, listener);
	}
}
