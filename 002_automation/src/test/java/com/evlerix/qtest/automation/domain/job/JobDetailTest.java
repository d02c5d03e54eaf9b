package com.evlerix.qtest.automation.domain.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;
import org.qas.api.internal.util.json.JsonObject;

public class JobDetailTest {

    @Test
    public void jsonLeavesMissingDatesAndIdsUnset() throws Exception {
        JobDetail job = new JobDetail().withMaterials(Arrays.asList(new AutomationMaterial().withTestRunId(22L).withAutomationContent("features/cart.feature")));

        JobDetail copy = new JobDetail().fromJson(new JsonObject(job.toJson().toString()));

        assertNull("a missing end date stays unset", copy.getEndDate());
        assertNull("a null id is left out, not read back as 0", copy.getMaterials().get(0).getTestCaseId());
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
