/*
 * Forwards each call to the automation testing plugin that the registry holds for the given id.
 * isAutomationTestingPlugin and getPluginConfiguration accept an unknown id and answer false or
 * null. buildCommand, collectTestLogs, cleanupEnvironment and scanTestcase go through plugin and
 * throw IllegalStateException when no plugin is loaded with that id.
 */
package com.evlerix.qtest.automation.plugin.access.atm;

import com.evlerix.qtest.automation.domain.TestScript;
import com.evlerix.qtest.automation.domain.job.TestLog;
import com.evlerix.qtest.automation.domain.testcase.TestCase;
import com.evlerix.qtest.automation.plugin.access.atm.model.AtmPluginConfiguration;
import com.evlerix.qtest.automation.plugin.access.atm.model.BuildCommandRequest;
import com.evlerix.qtest.automation.plugin.access.atm.model.CommandResponse;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Calls the loaded automation testing plugins by id.
 */
@Component
public class AutomationTestingManagementExtension {
    /**
     * Spring injects this field, so it is null in an instance made with new outside the container.
     */
    @Autowired
    private AutomationTestingManagementPluginRegistry registry;

    public boolean isAutomationTestingPlugin(String pluginId) {
        // A null id also yields false, because the registry returns null for it.
        return registry.getPlugin(pluginId) != null;
    }

    /**
     * Used by the calls that need a plugin; failing here gives a message naming the id rather than
     * a NullPointerException at the call.
     */
    private AutomationTestingPlugin plugin(String pluginId) {
        AutomationTestingPlugin plugin = registry.getPlugin(pluginId);
        if (plugin == null) {
            throw new IllegalStateException("No automation testing plugin loaded with id: " + pluginId);
        }
        return plugin;
    }

    public AtmPluginConfiguration getPluginConfiguration(String pluginId) {
        AutomationTestingPlugin plugin = registry.getPlugin(pluginId);
        // Unlike plugin, an unknown id returns null here instead of throwing.
        return plugin == null ? null : plugin.getPluginConfiguration();
    }

    public CommandResponse buildCommand(String pluginId, BuildCommandRequest request) {
        return plugin(pluginId).buildCommand(request);
    }

    public List<TestLog> collectTestLogs(String pluginId, TestScript testScript) {
        return plugin(pluginId).collectTestLogs(testScript);
    }

    public void cleanupEnvironment(String pluginId, BuildCommandRequest request, Map<String, String> environment) {
        plugin(pluginId).cleanupEnvironment(request, environment);
    }

    public List<TestCase> scanTestcase(String pluginId, TestScript testScript) {
        return plugin(pluginId).scanTestcase(testScript);
    }
}
