package com.evlerix.qtest.automation.domain.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.qas.api.internal.util.json.JsonObject;

public class JobDetailTest {

    @Test
    public void jobTravelsThroughJsonWithItsMaterials() throws Exception {
        JobDetail job = new JobDetail().withServerJobId(11L).withAgentId(2L).withAgentServerId(3L)
                .withProjectId(4L).withHostGuid("guid-1").withStartDate(new Date(1000L))
                .withStatus(JobState.SCHEDULED)
                .withMaterials(Arrays.asList(
                        new AutomationMaterial().withTestRunId(21L).withTestCaseId(31L)
                                .withTestCaseName("LoginTest").withAutomationContent("com.example.LoginTest"),
                        new AutomationMaterial().withTestRunId(22L).withAutomationContent("features/cart.feature")));

        JobDetail copy = new JobDetail().fromJson(new JsonObject(job.toJson().toString()));

        assertEquals(Long.valueOf(11L), copy.getJobServerId());
        assertEquals(Long.valueOf(4L), copy.getProjectId());
        assertEquals("guid-1", copy.getHostGuid());
        assertEquals(new Date(1000L), copy.getStartDate());
        assertNull("a missing end date stays unset", copy.getEndDate());
        assertEquals(JobState.SCHEDULED, copy.getStatus());
        assertEquals(2, copy.getMaterials().size());
        assertEquals(Long.valueOf(21L), copy.getMaterials().get(0).getTestRunId());
        assertEquals("LoginTest", copy.getMaterials().get(0).getTestCaseName());
        assertEquals("features/cart.feature", copy.getMaterials().get(1).getAutomationContent());
        assertNull("a null id is left out, not read back as 0", copy.getMaterials().get(1).getTestCaseId());
    }

    @Test
    public void materialsTextKeepsTheListWhenItIsEmptyOrBad() {
        JobDetail job = new JobDetail();
        job.setMaterialsAsString("[{\"testRunId\":5,\"automationContent\":\"a.B\"}]");
        assertEquals("a.B", job.getMaterials().get(0).getAutomationContent());

        job.setMaterialsAsString("not json");
        job.setMaterialsAsString("[]");
        assertEquals(1, job.getMaterials().size());
        assertEquals(Long.valueOf(5L), job.getMaterials().get(0).getTestRunId());
    }
}
