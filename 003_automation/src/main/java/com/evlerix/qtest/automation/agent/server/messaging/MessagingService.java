package com.evlerix.qtest.automation.agent.server.messaging;

/**
 * Sends messages asynchronously. A queue message goes to one of the queue's listeners; a topic
 * message goes to every listener of the topic.
 */
public interface MessagingService {

	void sendToQueue(String queueName, QAutomationMessage message);

	void sendToTopic(String topicName, QAutomationMessage message);

	void addQueueListener(String queueName, QAutomationMessageListener<? extends QAutomationMessage> listener);

	void addTopicListener(String topicName, QAutomationMessageListener<? extends QAutomationMessage> listener);

	void stop();
}
