package com.evlerix.qtest.automation.plugin.api.context;

import com.evlerix.qtest.automation.plugin.api.QAutomationPluginApiMarker;

/**
 * The plugin descriptor aware.
 *
 */
@QAutomationPluginApiMarker
public interface PluginDescriptorAware {

    /**
     * Sets the plugin descriptor.
     *
     * @param pluginDescriptor the plugin descriptor
     */
    void setPluginDescriptor(PluginDescriptor pluginDescriptor);
}
