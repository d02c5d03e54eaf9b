/*
 * Sends a Bamboo task's test results to the test-management server and waits for the server to
 * finish processing them. The constructor reads the server address and API key from the task
 * configuration. submit posts the results and gets back a tracking job, which waitAndSee polls
 * through checkProcessing until processingNotComplete turns false or an hour passes. The final
 * state and content of the job are written into the caller's TestSubmitResult, and each stage is
 * recorded in the build log.
 */
package com.evlerix.qtest.bambooplugin.testsubmission;

import com.atlassian.bamboo.configuration.ConfigurationMap;
import com.atlassian.bamboo.task.TaskContext;
import com.evlerix.qtest.bambooplugin.core.QTestConnector;
import com.evlerix.qtest.bambooplugin.qtesttask.Configuration;
import com.evlerix.qtest.bambooplugin.utils.JsonUtils;
import com.evlerix.qtest.bambooplugin.utils.PluginLogger;
import com.evlerix.qtest.bambooplugin.utils.PluginUtils;
import com.evlerix.qtest.bambooplugin.utils.http.ClientRequestException;

import java.util.Date;

/**
 * Submit Bamboo Test Results to QTest
 */
public class TestSubmitter {
    private final TaskContext taskContext;
    /**
     * Read from the "qtest_url" key and null if the configuration lacks it. It is given to every
     * QTestConnector and is also the base of the test suite link.
     */
    private final String qTestUrl;
    private final String apiKey;
    private final BambooTestResults bambooTestResults;

    public TestSubmitter(TaskContext taskContext, BambooTestResults bambooTestResults) {
        this.taskContext = taskContext;
        ConfigurationMap configurationMap = taskContext.getConfigurationMap();
        qTestUrl = configurationMap.get("qtest_url");
        apiKey = configurationMap.get("qtest_apikey");
        this.bambooTestResults = bambooTestResults;
    }

    /**
     * A failed request or an interruption is thrown to the caller, which may retry; any other
     * exception is caught and recorded on result as "Failed" with its message.
     */
    public void submit(TestSubmitResult result, Configuration configuration) throws ClientRequestException, InterruptedException {
        entranceLog(configuration);

        try {
            // Both ids are formatted with %s, so a null id appears in the path as the text "null".
            String url = String.format("/api/v3/projects/%s/test-runs/0/auto-test-logs/ci/%s", configuration.getProjectId(), configuration.getId());

            QTestConnector connector = new QTestConnector(qTestUrl, apiKey);

            // The response only tracks server-side processing, not the final outcome; waitAndSee
            // polls by its id.
            TestSubmissionTracking testSubmissionTracking = connector.post(url, bambooTestResults, TestSubmissionTracking.class);

            waitAndSee(result, testSubmissionTracking, configuration);

            // Runs after waitAndSee whether it marked the result Complete or Failed, and logs
            // whatever the result now holds.
            successfulLog(result);

        } catch (ClientRequestException e) {
            throw e;
        } catch (InterruptedException e) {
            // An interrupted sleep clears the thread's interrupt flag, so it is set again before
            // rethrowing, and the caller still sees the interruption.
            Thread.currentThread().interrupt();
            throw e;
        } catch (Exception e) {
            result.setSubmitStatus("Failed");
            result.setError(e.getMessage());
        }

        // Skipped when an exception is rethrown above, so the end entry appears only when submit
        // returns normally.
        exitLog();
    }

    private void exitLog() {
        PluginLogger.addLogEntry(taskContext, "End submit test result to qTest at " + new Date().toString());
    }

    private void successfulLog(TestSubmitResult result) {
        PluginLogger.addLogEntry(taskContext, "Result after submit: " + result.toString());
        PluginLogger.addLogEntry(taskContext, "Test suite link: " + result.getTestSuiteLink());
    }

    private void entranceLog(Configuration configuration) {
        PluginLogger.addLogEntry(taskContext, "Submit Junit test result to qTest at " + qTestUrl);
        PluginLogger.addLogEntry(taskContext, "With project id : " + configuration.getProjectId());
        PluginLogger.addLogEntry(taskContext, "With release id : " + configuration.getReleaseId());
        PluginLogger.addLogEntry(taskContext, "With environment id: " + configuration.getEnvironmentId());
        PluginLogger.addLogEntry(taskContext, "Begin submit test result to qTest at " + new Date());
        PluginLogger.addLogEntry(taskContext, "With body " + bambooTestResults.toString());
    }

    private void waitAndSee(TestSubmitResult result, TestSubmissionTracking testSubmissionTracking, Configuration configuration)
            throws ClientRequestException, InterruptedException {
        PluginLogger.addLogEntry(taskContext, String.format("Please wait for jobId %d, processing...", testSubmissionTracking.getId()));

        long startTime = System.currentTimeMillis();
        // This is 3,600,000 ms. With a 3-second sleep before each poll, that allows at most about
        // 1,200 polls, and fewer when requests are slow.
        final long HOUR_IN_MILLISECOND = 60 * 60 * 1000L;

        // The do-while polls at least once, after the first 3-second wait, even if the first
        // tracking record is already finished.
        do {
            Thread.sleep(3000);
            testSubmissionTracking = checkProcessing(testSubmissionTracking);

            if (System.currentTimeMillis() - startTime > HOUR_IN_MILLISECOND) {
                PluginLogger.addLogEntry(taskContext, "Waiting result from submitting timed out");
                break;
            }
        } while (processingNotComplete(testSubmissionTracking));

        // Checked again because the loop also exits on timeout. In that case result is marked
        // "Failed".
        if (!processingNotComplete(testSubmissionTracking)) {
            PluginLogger.addLogEntry(taskContext, "Finish processing with state " + testSubmissionTracking.getState());
            // Only SUCCESS parses the content as a TestSubmitResponse; every other finished state
            // keeps the raw content as the error text.
            if (TestSubmitStatus.SUCCESS.equals(testSubmissionTracking.getState())) {
                TestSubmitResponse response = JsonUtils.toObject(testSubmissionTracking.getContent(), TestSubmitResponse.class);
                result.setSubmitStatus("Complete");
                result.setNumberOfTestLog(response.getTotalTestLogs());
                result.setTestSuiteId(response.getTestSuiteId());
                result.setTestSuiteName(response.getTestSuiteName());

                String testSuiteLink = PluginUtils.getTestSuiteLink(qTestUrl, configuration.getProjectId(), response.getTestSuiteId());
                result.setTestSuiteLink(testSuiteLink);
            } else {
                result.setSubmitStatus("Failed");
                result.setError(testSubmissionTracking.getContent());
            }
        } else {
            result.setSubmitStatus("Failed");
            result.setError("Waiting result from submitting timed out");
        }
    }

    /**
     * Builds a new connector and fetches a fresh record for the same job id; a failed request
     * propagates through waitAndSee to submit's caller.
     */
    private TestSubmissionTracking checkProcessing(TestSubmissionTracking testSubmissionTracking) throws ClientRequestException {
        String url = String.format("/api/v3/projects/queue-processing/%s", testSubmissionTracking.getId());

        QTestConnector connector = new QTestConnector(qTestUrl, apiKey);

        return connector.get(url, TestSubmissionTracking.class);
    }

    /**
     * Only IN_PROCESSING and IN_WAITING count as unfinished; any other state, null included, ends
     * the polling loop.
     */
    private boolean processingNotComplete(TestSubmissionTracking testSubmissionTracking) {
        TestSubmitStatus status = testSubmissionTracking.getState();

        return TestSubmitStatus.IN_PROCESSING.equals(status) || TestSubmitStatus.IN_WAITING.equals(status);
    }
}
