// Stand-in for the remote test-management server's client SDK: the HTTP client of the test execution service.
package org.qas.qtest.api.services.execution;

import java.util.Objects;

import org.qas.api.AuthClientException;
import org.qas.api.ClientConfiguration;
import org.qas.qtest.api.auth.QTestCredentialsProvider;
import org.qas.qtest.api.internal.ServiceClient;
import org.qas.qtest.api.services.execution.model.AutomationTestLogRequest;

public class TestExecutionServiceAsyncClient extends ServiceClient implements TestExecutionServiceAsync {

    public TestExecutionServiceAsyncClient(QTestCredentialsProvider credentialsProvider, ClientConfiguration configuration) {
        super(credentialsProvider, configuration);
    }

    @Override
    public void submitAutomationTestLog(AutomationTestLogRequest request) {
        if (request.getAutomationTestLog() == null) {
            throw new AuthClientException("automationTestLog is required");
        }
        String path = String.format("/api/v3/projects/%s/test-runs/%s/auto-test-logs", id("projectId", request.getProjectId()),
                id("testRunId", request.getTestRunId()));
        call("POST", path, request.getAutomationTestLog().toJson(), Objects::requireNonNull);
    }
}
