package com.evlerix.qtest.automation.plugin.infra;

import com.evlerix.qtest.automation.plugin.infra.context.QAutomationPluginDescriptor;

/**
 * Told when a plugin is loaded or unloaded.
 */
public interface PluginChangeListener {
    void pluginLoaded(QAutomationPluginDescriptor descriptor);

    void pluginUnLoaded(QAutomationPluginDescriptor descriptor);
}
