package com.evlerix.qtest.automation.plugin.api.config;

/**
 * Marker type for plugin preferences, implemented by Configuration.
 *
 */
public interface PluginPreference {

}
