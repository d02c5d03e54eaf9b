package com.evlerix.qtest.automation.agent.server.listener;

import com.evlerix.qtest.automation.agent.server.config.system.SystemConfiguration;

/**
 * Told when the system configuration (e.g. the polling frequency) changes.
 */
public interface SystemConfigChangedListener {

	void onConfigChanged(SystemConfiguration configuration);
}
