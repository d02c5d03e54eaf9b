/*
 * Holds the key strings for the polling frequency and last-polled-time settings.
 */
package com.evlerix.qtest.automation.agent.server.util;

public interface DictionaryConstants {
	public static final String POLLING_FREQUENCY = "POLLING_FREQUENCY";
	public static final String LAST_POLLED_TIME = "LAST_POLLED_TIME";
}
