/*
 * The constructor starts an in-process broker, opens one connection to it and creates one producer
 * session that every send shares. Sends synchronize on that session. Each listener gets its own
 * session, and each incoming JMS ObjectMessage is unwrapped back into a QAutomationMessage and
 * handed to the listener. stop closes the connection before the broker and logs, rather than
 * throws, a failure of either.
 */
package com.evlerix.qtest.automation.agent.server.messaging.activemq;

import com.evlerix.qtest.automation.agent.server.messaging.MessagingService;
import com.evlerix.qtest.automation.agent.server.messaging.QAutomationMessage;
import com.evlerix.qtest.automation.agent.server.messaging.QAutomationMessageListener;
import com.evlerix.qtest.automation.util.SystemEnvironment;

import java.util.Arrays;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.log4j.Logger;

/**
 * Messaging over an ActiveMQ broker embedded in this process (vm:// transport, not persistent).
 * Each listener gets its own session, so the listeners of a queue share its messages.
 */
public class ActiveMqMessagingService implements MessagingService {

	private static final Logger LOG = Logger.getLogger(ActiveMqMessagingService.class);
	private static final String BROKER_NAME = "qautomation";

	private final BrokerService broker;
	private final Connection connection;
	private final Session producerSession;

	public ActiveMqMessagingService(SystemEnvironment systemEnvironment) throws Exception {
		broker = new BrokerService();
		broker.setBrokerName(BROKER_NAME);
		broker.setPersistent(false);
		broker.setUseJmx(false);
		// No shutdown hook is registered, so the broker stops only when stop() is called.
		broker.setUseShutdownHook(false);
		broker.setDataDirectoryFile(new java.io.File(systemEnvironment.getProperty("java.io.tmpdir"), "qautomation-activemq"));
		broker.start();

		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("vm://" + BROKER_NAME + "?create=false&jms.prefetchPolicy.queuePrefetch=1");
		// ActiveMQ deserializes ObjectMessage payloads only from these packages, so getObject
		// fails for a message class outside them.
		factory.setTrustedPackages(Arrays.asList("com.evlerix.qtest.automation", "java.lang", "java.util"));
		connection = factory.createConnection();
		connection.start();
		// This one session serves all sends; the lock in send keeps them one at a time.
		producerSession = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
	}

	@Override
	public void sendToQueue(String queueName, QAutomationMessage message) {
		send(queueName, false, message);
	}

	@Override
	public void sendToTopic(String topicName, QAutomationMessage message) {
		send(topicName, true, message);
	}

	private void send(String name, boolean topic, QAutomationMessage message) {
		// A JMS session must not be used by several threads at once, so concurrent senders wait on
		// this shared session.
		synchronized (producerSession) {
			try {
				Destination destination = topic ? producerSession.createTopic(name) : producerSession.createQueue(name);
				// A producer is created for each message, so every call can target a different
				// destination.
				MessageProducer producer = producerSession.createProducer(destination);
				producer.send(producerSession.createObjectMessage(message));
				producer.close();
			} catch (JMSException e) {
				// Turns the checked JMSException into an unchecked one that names the destination,
				// so callers of sendToQueue and sendToTopic need no throws clause.
				throw new IllegalStateException("Could not send a message to " + name, e);
			}
		}
	}

	@Override
	public void addQueueListener(String queueName, QAutomationMessageListener<? extends QAutomationMessage> listener) {
		listen(queueName, false, listener);
	}

	@Override
	public void addTopicListener(String topicName, QAutomationMessageListener<? extends QAutomationMessage> listener) {
		listen(topicName, true, listener);
	}

	private void listen(final String name, boolean topic, final QAutomationMessageListener<? extends QAutomationMessage> listener) {
		try {
			// One session per listener. JMS runs a session's listeners on a single thread, so
			// separate sessions let listeners run independently. With AUTO_ACKNOWLEDGE a message
			// counts as consumed once onMessage returns.
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageConsumer consumer = session.createConsumer(topic ? session.createTopic(name) : session.createQueue(name));
			consumer.setMessageListener(new MessageListener() {
				@SuppressWarnings({ "unchecked", "rawtypes" })
				@Override
				public void onMessage(Message message) {
					// The raw casts assume every message here is an ObjectMessage holding the
					// listener's type. A different payload throws ClassCastException, which is
					// caught and logged like any listener failure.
					try {
						((QAutomationMessageListener) listener).onMessage((QAutomationMessage) ((ObjectMessage) message).getObject());
					} catch (Throwable e) {
						// A listener's failure must not make the broker deliver the message again.
						LOG.error("Listener of " + name + " failed on a message", e);
					}
				}
			});
		} catch (JMSException e) {
			throw new IllegalStateException("Could not listen to " + name, e);
		}
	}

	@Override
	public void stop() {
		try {
			// Closing the connection also closes every session and consumer made from it, so no
			// listener receives messages after this.
			connection.close();
		} catch (JMSException e) {
			LOG.warn("Could not close the messaging connection", e);
		}
		try {
			broker.stop();
		} catch (Exception e) {
			LOG.warn("Could not stop the message broker", e);
		}
	}
}
