/*
 * Creates automation test cases on the server in an agent's project and reports one outcome per
 * input case, in input order. Each local test case is mapped to the SDK automation test case, with
 * its steps converted, and sent through one async test-design service that is built once per call.
 */
package com.evlerix.qtest.automation.agent.server.service.testdesign;

import com.evlerix.qtest.automation.agent.server.domain.Agent;
import com.evlerix.qtest.automation.agent.server.util.QTestSdkRefresherFactory;
import com.evlerix.qtest.automation.domain.testcase.CreatedTestCaseResult;
import com.evlerix.qtest.automation.domain.testcase.TestCase;
import com.evlerix.qtest.automation.domain.testcase.TestStep;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.qas.qtest.api.services.design.TestDesignServiceAsync;
import org.qas.qtest.api.services.design.model.AutomationTestCase;
import org.qas.qtest.api.services.design.model.CreateAutomationTestCaseRequest;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TestCaseService {

    private static final Logger logger = Logger.getLogger(TestCaseService.class);

    @Autowired
    private QTestSdkRefresherFactory qTestSdkRefresherFactory;

    public List<CreatedTestCaseResult> createTestCases(Agent agent, List<TestCase> tcList) {
        List<CreatedTestCaseResult> result = new ArrayList<>();
        TestDesignServiceAsync testDesignServiceAsync = qTestSdkRefresherFactory.createTestDesignService();

        // A failure on one case is caught and stored as that case's fail result, so later cases
        // are still submitted and the result list always has one entry per input.
        for (TestCase tc : tcList) {
            CreatedTestCaseResult tcResult = new CreatedTestCaseResult();
            tcResult.setTestCase(tc);

            try {
                AutomationTestCase testCase = toAutomationTestCaseEntity(tc);
                logger.info("submit automation testcases, testcase=" + testCase);

                CreateAutomationTestCaseRequest request = new CreateAutomationTestCaseRequest();
                request.setAutomationTestCase(testCase);
                request.setProjectId(agent.getProjectId());
                testDesignServiceAsync.createAutomationTestCase(request);
                // Success means only that the submission call returned without throwing; the
                // call's returned value is not inspected.
                tcResult.setResult(CreatedTestCaseResult.Result.success());
            } catch (Exception e) {
                logger.error("submit automation testcase exception", e);
                tcResult.setResult(CreatedTestCaseResult.Result.fail(e.getMessage()));
            }

            result.add(tcResult);
        }

        return result;
    }

    private AutomationTestCase toAutomationTestCaseEntity(TestCase tc) {
        AutomationTestCase testCase = new AutomationTestCase();
        testCase.setName(tc.getName());
        testCase.setAutomationContent(tc.getContent());

        List<org.qas.qtest.api.services.design.model.TestStep> steps = new ArrayList<>();

        // The mapping crosses fields: the local step's name becomes the SDK step description, and
        // the local description becomes the expected result.
        for (TestStep step : tc.getTestSteps()) {
            org.qas.qtest.api.services.design.model.TestStep testStep = new org.qas.qtest.api.services.design.model.TestStep();
            testStep.setDescription(step.getName());
            testStep.setExpected(step.getDescription());
            steps.add(testStep);
        }

        testCase.setTestSteps(steps);

        return testCase;
    }
}
