/*
 * Declares two health reports: an error summary with a list of messages, and a warning with a full
 * description.
 */
package com.evlerix.qtest.automation.plugin.internal.api;

import java.util.List;

/**
 * Plugin health
 */
public interface PluginHealthService {

    void reportErrorAndInvalidate(String summary, List<String> errorListMessage);

    void warning(String warningMessage, String fullDescription);
}
