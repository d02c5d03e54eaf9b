package com.evlerix.qtest.automation.agent.server.messaging;

import java.io.Serializable;

/**
 * A message sent through the messaging service.
 */
public interface QAutomationMessage extends Serializable {
}
