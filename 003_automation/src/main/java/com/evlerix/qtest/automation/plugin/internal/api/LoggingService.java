/*
 * Declares the logging contract for plugins, with four levels: debug, info, warn and error. Each
 * level takes a short message, a long message and the plugin's name, and has an overload that also
 * carries a Throwable.
 */
package com.evlerix.qtest.automation.plugin.internal.api;

/**
 * Logging for plugin implementations
 */
public interface LoggingService {
    void debug(String shortMessage, String longMessage, String pluginName);

    void debug(String shortMessage, String longMessage, String pluginName, Throwable throwable);

    void info(String shortMessage, String longMessage, String pluginName);

    void info(String shortMessage, String longMessage, String pluginName, Throwable throwable);

    void warn(String shortMessage, String longMessage, String pluginName);

    void warn(String shortMessage, String longMessage, String pluginName, Throwable throwable);

    void error(String shortMessage, String longMessage, String pluginName);

    void error(String shortMessage, String longMessage, String pluginName, Throwable throwable);
}
