/*
 * Runs the qTest task against the fake qTest server that BambooHost provides. It checks what
 * reaches the server, what the build log says and what is written to the plan's store file. The
 * cases are a full submission, a plan key that ends in a digit, a missing CI configuration, a
 * failure the server reports, and a retry after the server could not be reached. Two of these
 * tests wait out the task's own retry delays, so they are slow.
 */
package com.evlerix.qtest.bambooplugin.qtesttask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.atlassian.bamboo.build.test.TestCollationService;
import com.atlassian.bamboo.build.test.junit.JunitTestReportCollector;
import com.atlassian.bamboo.task.TaskContext;
import com.atlassian.bamboo.task.TaskState;
import com.evlerix.qtest.bambooplugin.BambooHost;
import com.evlerix.qtest.bambooplugin.testsubmission.TestSubmissionService;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.binary.Base64;
import org.junit.Rule;
import org.junit.Test;

public class QTestTaskTest {
    @Rule
    public final BambooHost host = new BambooHost();

    @Test
    public void submitsTheBuildsJUnitResultsAndStoresTheOutcome() throws Exception {
        Map<String, String> taskConfig = host.saveTaskForm("PROJ-PLAN-JOB1", host.releaseId);
        // The context describes build 12 of the job; the suite name, the build path and the store
        // page below all follow from that number.
        TaskContext context = host.taskContext("PROJ-PLAN-JOB1", 12, taskConfig);

        assertEquals(TaskState.SUCCESS, host.runTask(context).getTaskState());

        JsonNode suite = host.server.state().get("testSuites").get(0);
        // The suite is named after the build result key, which is the plan key plus the build
        // number.
        assertEquals("PROJ-PLAN-12", suite.get("name").asText());
        assertEquals(host.releaseId, suite.get("releaseId").asLong());
        assertEquals(host.environmentId, suite.get("environmentId").asLong());
        JsonNode sent = host.server.state().get("submissions").get(0).get("results");
        // buildPath is the result's browse path without the Bamboo base URL.
        assertEquals("/browse/PROJ-PLAN-12", sent.get("buildPath").asText());
        assertEquals(2, sent.get("testResults").size());
        for (JsonNode result : sent.get("testResults")) {
            // CartTest is the failing class in the fixture report. Its failure is sent with three
            // test logs, and the failure text is attached as a Base64 file.
            if (result.get("name").asText().equals("com.acme.CartTest")) {
                assertEquals("FAILED", result.get("status").asText());
                assertEquals(3, result.get("testlogs").size());
                JsonNode attachment = result.get("attachments").get(0);
                assertEquals("totalsPrice.txt", attachment.get("name").asText());
                assertTrue(new String(Base64.decodeBase64(attachment.get("data").asText()), StandardCharsets.UTF_8)
                        .contains("expected 12 but was 10"));
            } else {
                assertEquals("SUCCESS", result.get("status").asText());
            }
        }
        // The logged link is the qTest portal URL with object=2 and the suite id that the server
        // assigned.
        assertTrue(context.getBuildLogger().getEntries().contains("[qTest] Test suite link: " + host.qTestUrl + "/p/"
                + host.projectId + "/portal/project#tab=testexecution&object=2&id=" + suite.get("id").asLong()));
        // Build 12 falls in the first store page, builds 1-100, so its outcome is written to that
        // page's file.
        assertTrue(storedResults().contains("\"submitStatus\":\"Complete\""));
    }

    @Test
    public void submitsForAPlanKeyEndingInADigitWhoseParentPlanHasNoConfiguration() throws Exception {
        Map<String, String> taskConfig = host.saveTaskForm("SHOP-WEB2-JOB1", host.releaseId);
        TaskContext context = host.taskContext("SHOP-WEB2-JOB1", 5, taskConfig);

        assertEquals(TaskState.SUCCESS, host.runTask(context).getTaskState());

        // Build 5 of SHOP-WEB2 gives the suite SHOP-WEB2-5, so the trailing 2 stays part of the
        // plan key.
        assertEquals("SHOP-WEB2-5", host.server.state().get("testSuites").get(0).get("name").asText());
        assertEquals(1, host.server.state().get("submissions").size());
    }

    /** Takes a minute: the task retries the lookup twice, 30 seconds apart. */
    @Test
    public void failsWithErrorWhenNoCiConfigurationIsFound() throws Exception {
        Map<String, String> taskConfig = host.saveTaskForm("PROJ-PLAN-JOB1", host.releaseId);
        // The configuration was saved for PROJ-PLAN but the context runs OTHER-PLAN. The lookup
        // therefore finds nothing, the task ends in ERROR, and nothing is submitted.
        TaskContext context = host.taskContext("OTHER-PLAN-JOB1", 3, taskConfig);

        assertEquals(TaskState.ERROR, host.runTask(context).getTaskState());

        assertTrue(context.getBuildLogger().getEntries().toString().contains("Cannot get configuration"));
        assertEquals(0, host.server.state().get("submissions").size());
    }

    @Test
    public void failsWhenTheServerMarksTheSubmissionFailed() throws Exception {
        // The fake server rejects the release id 999999 with "No release 999999". The task then
        // returns FAILED rather than ERROR and stores the Failed status.
        Map<String, String> taskConfig = host.saveTaskForm("PROJ-PLAN-JOB1", 999999);
        TaskContext context = host.taskContext("PROJ-PLAN-JOB1", 12, taskConfig);

        assertEquals(TaskState.FAILED, host.runTask(context).getTaskState());

        assertTrue(context.getBuildLogger().getEntries().contains("ERROR [qTest] Error when execute qTest task: No release 999999"));
        assertTrue(storedResults().contains("\"submitStatus\":\"Failed\""));
    }

    /** Takes half a minute: the submission is tried again 30 seconds after the server could not be reached. */
    @Test
    public void triesTheSubmissionAgainWhenTheServerCannotBeReached() throws Exception {
        Map<String, String> taskConfig = host.saveTaskForm("PROJ-PLAN-JOB1", host.releaseId);
        TaskContext context = host.taskContext("PROJ-PLAN-JOB1", 12, taskConfig);
        // The submission service is called directly here, so the JUnit reports must be collated
        // into the build result first.
        new TestCollationService().collateTestResults(context, "**/**/TEST*.xml", new JunitTestReportCollector());
        Configuration configuration = new Configuration();
        configuration.setId(Long.valueOf(taskConfig.get("qtest_configuration_id")));
        configuration.setProjectId(host.projectId);
        int port = new URL(host.qTestUrl).getPort();
        // The server stops and restarts on the same port after 5 seconds. The first attempt fails,
        // and the retry 30 seconds later reaches the running server.
        host.server.stop();
        Executors.newSingleThreadScheduledExecutor().schedule(() -> host.server.start(port), 5, TimeUnit.SECONDS);

        assertEquals("Complete", new TestSubmissionService().submit(context, configuration).getSubmitStatus());
        // Exactly one submission arrives, so the failed attempt left nothing on the server.
        assertEquals(1, host.server.state().get("submissions").size());
    }

    private String storedResults() throws IOException {
        // This is the store file of PROJ-PLAN's page for builds 1-100.
        return new String(Files.readAllBytes(new File(host.xmlData, "qtest/PROJ-PLAN/result-page0-1-100.txt").toPath()),
                StandardCharsets.UTF_8);
    }
}
