/*
 * Callback that receives one delivered message of type T.
 */
package com.evlerix.qtest.automation.agent.server.messaging;

public interface QAutomationMessageListener<T extends QAutomationMessage> {

	void onMessage(T message);
}
