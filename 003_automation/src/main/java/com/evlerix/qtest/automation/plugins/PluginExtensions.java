/*
 * Declares the one query a plugin answers: the list of configuration extensions it provides.
 */
package com.evlerix.qtest.automation.plugins;

import com.evlerix.qtest.automation.registry.ConfigurationExtension;

import java.util.List;

/**
 * Extensions within a plugin.
 */
public interface PluginExtensions {

    List<ConfigurationExtension<?>> configTagImplementations();
}
