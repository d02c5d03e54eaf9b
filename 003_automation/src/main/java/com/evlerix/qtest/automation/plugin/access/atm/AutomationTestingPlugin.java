package com.evlerix.qtest.automation.plugin.access.atm;

import com.evlerix.qtest.automation.domain.TestScript;
import com.evlerix.qtest.automation.domain.job.TestLog;
import com.evlerix.qtest.automation.domain.testcase.TestCase;
import com.evlerix.qtest.automation.plugin.access.atm.model.AtmPluginConfiguration;
import com.evlerix.qtest.automation.plugin.access.atm.model.BuildCommandRequest;
import com.evlerix.qtest.automation.plugin.access.atm.model.CommandResponse;

import java.util.List;
import java.util.Map;

/**
 * A loaded automation testing plugin: it builds the command of a job, and may scan test cases and
 * collect test logs itself.
 */
public interface AutomationTestingPlugin {
    AtmPluginConfiguration getPluginConfiguration();

    CommandResponse buildCommand(BuildCommandRequest request);

    List<TestLog> collectTestLogs(TestScript testScript);

    void cleanupEnvironment(BuildCommandRequest request, Map<String, String> environment);

    List<TestCase> scanTestcase(TestScript testScript);
}
