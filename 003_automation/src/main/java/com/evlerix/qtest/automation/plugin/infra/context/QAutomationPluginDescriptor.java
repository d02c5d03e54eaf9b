package com.evlerix.qtest.automation.plugin.infra.context;

/**
 * Describes a loaded plugin.
 */
public interface QAutomationPluginDescriptor {
    String id();
}
