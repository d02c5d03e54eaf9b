/*
 * Runs the task for build 12 so one submission is stored, then asks the plan tab for builds 101,
 * 12 and 11, newest first, which span two store pages. Each build is expected to become one row,
 * joined with its stored submission if it has one.
 */
package com.evlerix.qtest.bambooplugin.planaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.atlassian.bamboo.chains.ChainResultsSummary;
import com.evlerix.qtest.bambooplugin.BambooHost;

import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;

public class TestSubmissionPlanActionTest {
    @Rule
    public final BambooHost host = new BambooHost();

    @Test
    public void rowsJoinEachBuildOfThePageWithItsStoredSubmission() throws Exception {
        // saveTaskForm creates the plan's CI configuration on the fake qTest server, and runTask
        // then submits build 12 and stores its outcome.
        Map<String, String> taskConfig = host.saveTaskForm("PROJ-PLAN-JOB1", host.releaseId);
        host.runTask(host.taskContext("PROJ-PLAN-JOB1", 12, taskConfig));

        // Newest first, and across two store pages (builds 1-100 and 101-200).
        List<PlanLog> rows = host.planTab("PROJ-PLAN", new ChainResultsSummary("PROJ-PLAN", 101, 4),
                new ChainResultsSummary("PROJ-PLAN", 12, 4), new ChainResultsSummary("PROJ-PLAN", 11, 4)).getPlanLogs();

        assertEquals(3, rows.size());
        // Rows keep the order of the summaries passed in, so index 1 is build 12.
        PlanLog submitted = rows.get(1);
        assertEquals("PROJ-PLAN-12", submitted.getBuildResultKey());
        assertEquals("Complete", submitted.getStatus());
        // These counts come from the stored submission, not from the summary's total of 4 that the
        // rows without a submission fall back to.
        assertEquals(2, submitted.getTestNumber());
        assertEquals(2, submitted.getTestLogNumber());
        assertEquals("PROJ-PLAN-12", submitted.getSuiteName());
        assertTrue(submitted.getSuiteLink().startsWith(host.qTestUrl + "/p/" + host.projectId + "/portal/project"));
        // Builds 101 and 11 were never submitted, so their rows show Canceled and the summary's
        // test count.
        for (PlanLog notSubmitted : new PlanLog[] {rows.get(0), rows.get(2)}) {
            assertEquals("Canceled", notSubmitted.getStatus());
            assertEquals(4, notSubmitted.getTestNumber());
        }
    }
}
