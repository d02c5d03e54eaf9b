/*
 * Collects the current Bamboo build's test results, groups them per class through
 * TestResultTransformer, and submits them to qTest with TestSubmitter. It returns a
 * TestSubmitResult that records the build key, the count of grouped results and, on skip or final
 * failure, the status. Submission runs through OperationHelper.executeWithRetry, and each failed
 * attempt is logged. When it gives up with an OperationException, the result is marked failed with
 * the exception message instead of the exception escaping.
 */
package com.evlerix.qtest.bambooplugin.testsubmission;

import com.atlassian.bamboo.results.tests.TestResults;
import com.atlassian.bamboo.task.TaskContext;
import com.atlassian.bamboo.v2.build.CurrentBuildResult;
import com.evlerix.qtest.bambooplugin.qtesttask.Configuration;
import com.evlerix.qtest.bambooplugin.utils.Operation;
import com.evlerix.qtest.bambooplugin.utils.OperationHelper;
import com.evlerix.qtest.bambooplugin.utils.PluginLogger;
import com.evlerix.qtest.bambooplugin.utils.PluginUtils;
import com.evlerix.qtest.bambooplugin.utils.http.OperationException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class TestSubmissionService {
	/**
	 * The transformer holds only constants, so one instance serves successive calls.
	 */
	private TestResultTransformer testResultTransformer = new TestResultTransformer();

	public TestSubmitResult submit(final TaskContext taskContext, final Configuration configuration) throws FileNotFoundException, IOException {

		BambooTestResults bambooTestResults = buildTestResults(taskContext);
		final TestSubmitResult result = new TestSubmitResult();
		result.setBuildNumber(bambooTestResults.getBuildNumber());
		// Empty means no classes after grouping, so the result is marked skipped and nothing is
		// sent.
		if (bambooTestResults.getTestResults().isEmpty()) {
			PluginLogger.addLogEntry(taskContext, "No test logs found! Skip submit to qTest!");
			result.setNumberOfTestResult(0);
			result.setSubmitStatus(TestSubmitResult.STATUS_SKIPPED);
		} else {
			PluginLogger.addLogEntry(taskContext, "Submit test logs to qTest");
			try {
				// The count is of grouped classes, not of individual test methods: ten methods in
				// two classes record 2.
				result.setNumberOfTestResult(bambooTestResults.getTestResults().size());
				final TestSubmitter submitter = new TestSubmitter(taskContext, bambooTestResults);
				// The submitter, result and configuration are final so the anonymous Operation can
				// reach them. Each attempt calls submit again on the same result object.
				OperationHelper.executeWithRetry(3, 30, new Operation() {
					@Override
					public void execute() throws Exception {
						submitter.submit(result, configuration);
					}

					@Override
					public void handleException(Exception e) {
						PluginLogger.addErrorLogEntry(taskContext, "Submit failed", e);
						PluginLogger.addLogEntry(taskContext, " Retry to submit in 30 seconds...");
					}
				});
			} catch (OperationException e) {
				result.setSubmitStatus(TestSubmitResult.STATUS_FAILED);
				PluginLogger.addErrorLogEntry(taskContext, "Error when submit test log", e);
				result.setError(e.getMessage());
			}
		}
		return result;
	}

	private String getBuildNumber(TaskContext taskContext) {
		String fullPlanKeyIncludeJob = taskContext.getBuildContext().getPlanKey();
		String planKey = PluginUtils.getPlanKey(fullPlanKeyIncludeJob);
		// A plan key PROJ-PLAN and build 42 give PROJ-PLAN-42, which becomes the build number of
		// the TestSubmitResult.
		return planKey + "-" + taskContext.getBuildContext().getBuildNumber();
	}

	private BambooTestResults buildTestResults(final TaskContext taskContext) throws IOException {
		CurrentBuildResult currentBuildResult = taskContext.getBuildContext().getBuildResult();
		Collection<TestResults> failedTests = currentBuildResult.getFailedTestResults();
		Collection<TestResults> skippedTests = currentBuildResult.getSkippedTestResults();
		Collection<TestResults> successfulTests = currentBuildResult.getSuccessfulTestResults();
		List<TestResults> testResults = new ArrayList<TestResults>();
		// Successful and skipped results go in before failed ones. The transformer keeps a class's
		// first status unless a later one failed, so any class with a failure ends as failed.
		testResults.addAll(successfulTests);
		testResults.addAll(skippedTests);
		testResults.addAll(failedTests);
		
		Map<String, TestResult> resultMap = testResultTransformer.buildResults(testResults);
		BambooTestResults bambooTestResults = new BambooTestResults();
		
		String buildNumber = getBuildNumber(taskContext);
		
		bambooTestResults.setBuildNumber(buildNumber);
		// The link path is /browse/ plus the build key, e.g. /browse/PROJ-PLAN-42.
		bambooTestResults.setBuildPath("/browse/" + buildNumber);
		bambooTestResults.setTestResults(resultMap.values());
		return bambooTestResults;
	}

}
