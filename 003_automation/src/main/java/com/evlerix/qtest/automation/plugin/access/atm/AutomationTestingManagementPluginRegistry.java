/*
 * Maps plugin ids to loaded plugins in a ConcurrentHashMap and answers questions about their
 * capabilities. Both capability checks read the plugin's configuration, but they default in
 * opposite ways when the plugin or its configuration is missing.
 */
package com.evlerix.qtest.automation.plugin.access.atm;

import com.evlerix.qtest.automation.plugin.access.atm.model.AtmPluginConfiguration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/**
 * The automation testing plugins loaded, by plugin id. No plugin loader is in this build, so it
 * stays empty.
 */
@Component
public class AutomationTestingManagementPluginRegistry {
    private final Map<String, AutomationTestingPlugin> plugins = new ConcurrentHashMap<String, AutomationTestingPlugin>();

    public AutomationTestingPlugin getPlugin(String pluginId) {
        // The null check is needed because ConcurrentHashMap.get throws NullPointerException on a
        // null key.
        return pluginId == null ? null : plugins.get(pluginId);
    }

    public boolean supportsRealtimeTestlogCollecting(String pluginId) {
        AutomationTestingPlugin plugin = getPlugin(pluginId);
        AtmPluginConfiguration configuration = plugin == null ? null : plugin.getPluginConfiguration();
        // Defaults to true: an unknown id, or a plugin with no configuration, counts as collecting
        // test logs in real time.
        return configuration == null || configuration.isRealtimeTestlogCollecting();
    }

    public boolean supportsTestcaseScanning(String pluginId) {
        AutomationTestingPlugin plugin = getPlugin(pluginId);
        AtmPluginConfiguration configuration = plugin == null ? null : plugin.getPluginConfiguration();
        // Defaults to false: scanning is supported only when a configuration exists and turns it
        // on.
        return configuration != null && configuration.isTestcaseScanning();
    }
}
