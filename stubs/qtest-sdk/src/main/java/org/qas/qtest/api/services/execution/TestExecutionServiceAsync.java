// Stand-in for the remote test-management server's client SDK: test logs of test runs.
package org.qas.qtest.api.services.execution;

import org.qas.qtest.api.services.execution.model.AutomationTestLogRequest;

public interface TestExecutionServiceAsync {

    /** Blocks until the server has stored the log; throws AuthClientException on any failure. */
    void submitAutomationTestLog(AutomationTestLogRequest request);
}
