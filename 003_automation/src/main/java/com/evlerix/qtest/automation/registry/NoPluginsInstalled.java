package com.evlerix.qtest.automation.registry;

import com.evlerix.qtest.automation.plugins.PluginExtensions;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Fallback plugin extensions bean that provides no configuration
 * extensions, for when no plugins are installed.
 */
@Component
public class NoPluginsInstalled implements PluginExtensions {
    @Override
    public List<ConfigurationExtension<?>> configTagImplementations() {
        // A new list on every call, so a caller adding to it affects no other caller.
        return new ArrayList<>();
    }
}
