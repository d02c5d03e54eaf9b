// Stand-in for the remote test-management server's client SDK: test cases of a project.
package org.qas.qtest.api.services.design;

import org.qas.qtest.api.services.design.model.CreateAutomationTestCaseRequest;

public interface TestDesignServiceAsync {

    /** Blocks until the server has created the test case; throws AuthClientException on any failure. */
    void createAutomationTestCase(CreateAutomationTestCaseRequest request);
}
