// Stand-in for the remote test-management server's client SDK: the HTTP client of the test design service.
package org.qas.qtest.api.services.design;

import java.util.Objects;

import org.qas.api.AuthClientException;
import org.qas.api.ClientConfiguration;
import org.qas.qtest.api.auth.QTestCredentialsProvider;
import org.qas.qtest.api.internal.ServiceClient;
import org.qas.qtest.api.services.design.model.CreateAutomationTestCaseRequest;

public class TestDesignServiceAsyncClient extends ServiceClient implements TestDesignServiceAsync {

    public TestDesignServiceAsyncClient(QTestCredentialsProvider credentialsProvider, ClientConfiguration configuration) {
        super(credentialsProvider, configuration);
    }

    @Override
    public void createAutomationTestCase(CreateAutomationTestCaseRequest request) {
        if (request.getAutomationTestCase() == null) {
            throw new AuthClientException("automationTestCase is required");
        }
        call("POST", "/api/v3/projects/" + id("projectId", request.getProjectId()) + "/automation/test-cases",
                request.getAutomationTestCase().toJson(), Objects::requireNonNull);
    }
}
