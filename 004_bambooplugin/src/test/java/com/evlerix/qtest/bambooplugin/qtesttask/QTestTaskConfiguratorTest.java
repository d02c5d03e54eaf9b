/*
 * Checks the task form against the fake qTest server in BambooHost. A new form gets the default
 * file pattern, the Bamboo base URL and the plan key. Saving the form twice for the same plan must
 * leave a single CI configuration, updated to the second release. Editing must restore the saved
 * fields and put the default pattern back when it is missing.
 */
package com.evlerix.qtest.bambooplugin.qtesttask;

import static org.junit.Assert.assertEquals;

import com.atlassian.bamboo.plan.Plan;
import com.atlassian.bamboo.task.TaskDefinition;
import com.evlerix.qtest.bambooplugin.BambooHost;
import com.evlerix.qtest.bambooplugin.utils.PluginUtils;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;

public class QTestTaskConfiguratorTest {
    @Rule
    public final BambooHost host = new BambooHost();

    @Test
    public void savingTheFormCreatesThenUpdatesThePlansCiConfiguration() {
        Map<String, Object> context = new HashMap<String, Object>();
        // The job key PROJ-PLAN-JOB1 yields the plan key PROJ-PLAN, so the job suffix is dropped.
        context.put("plan", new Plan("PROJ-PLAN-JOB1"));
        host.configurator.populateContextForCreate(context);
        assertEquals("**/**/TEST*.xml", context.get("test_file_pattern"));
        assertEquals(BambooHost.BASE_URL, context.get("bamboo_url"));
        assertEquals("PROJ-PLAN", context.get("plan_key"));

        Map<String, String> created = host.saveTaskForm("PROJ-PLAN-JOB1", host.releaseId);
        long otherRelease = host.server.addRelease(host.projectId, "Release 2.0");
        // The second save must update the configuration rather than add one: the server keeps one
        // entry, the id is unchanged and only the release moves to otherRelease.
        Map<String, String> updated = host.saveTaskForm("PROJ-PLAN-JOB1", otherRelease);

        JsonNode configurations = host.server.state().get("ciConfigurations");
        assertEquals(1, configurations.size());
        JsonNode saved = configurations.get(0);
        assertEquals(created.get("qtest_configuration_id"), saved.get("id").asText());
        assertEquals(created.get("qtest_configuration_id"), updated.get("qtest_configuration_id"));
        assertEquals(otherRelease, saved.get("releaseId").asLong());
        assertEquals(host.environmentId, saved.get("environmentId").asLong());
        assertEquals("PROJ-PLAN", saved.get("bambooProjectName").asText());
        assertEquals(BambooHost.BASE_URL, saved.get("bambooServer").asText());
        // ciid ties the configuration to this Bamboo instance through the plug-in id that
        // PluginUtils reads from the host's bandana store.
        assertEquals(PluginUtils.retrievePluginId(host.bandana), saved.get("ciid").asText());

        // Dropping the pattern from the saved fields checks that the edit form refills it with the
        // default instead of leaving it empty.
        updated.remove("test_file_pattern");
        host.configurator.populateContextForEdit(context, new TaskDefinition(BambooHost.PLUGIN_KEY + ":qtest.task", updated));
        // The release comes back as a string because every form field is a string.
        assertEquals(String.valueOf(otherRelease), context.get("qtest_release"));
        assertEquals(updated.get("qtest_configuration_id"), context.get("qtest_configuration_id"));
        assertEquals("**/**/TEST*.xml", context.get("test_file_pattern"));
    }
}
