package com.evlerix.qtest.automation.agent.server.initialize;

/**
 * A service that must be set up once the application context has started.
 */
public interface Initializer {

	void initialize();
}
