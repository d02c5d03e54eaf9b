package com.evlerix.qtest.automation.util;

/**
 * The agent's settings, read from system properties.
 */
public class SystemEnvironment {
}
