package com.evlerix.qtest.bambooplugin.example;

import com.atlassian.bamboo.chains.ChainResultsSummary;
import com.atlassian.bamboo.plan.Plan;
import com.atlassian.bamboo.task.TaskContext;
import com.atlassian.bamboo.task.TaskDefinition;
import com.evlerix.qtest.bambooplugin.BambooHost;
import com.evlerix.qtest.bambooplugin.planaction.PlanLog;
import com.evlerix.qtest.bambooplugin.rest.QTestRestResource;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays Bamboo for one build of plan PROJ-PLAN against the stand-in test-management server: saves the task
 * form, runs the task on JUnit results, shows the plan tab and calls the REST resource the form
 * uses. Not a test; run it as the README shows.
 */
public class BambooHostExample {
    public static void main(String[] args) throws Exception {
        BambooHost host = new BambooHost();
        // Not held as a rule here, so the host is started by hand and stopped in the finally
        // block.
        host.start();
        String jobKey = "PROJ-PLAN-JOB1";
        try {
            System.out.println("== Task form: create, save, edit, view");
            // The same map is filled for create and again for edit, so the edit line shows it
            // after both calls.
            Map<String, Object> context = new HashMap<String, Object>();
            context.put("plan", new Plan(jobKey));
            host.configurator.populateContextForCreate(context);
            System.out.println("create: " + context);
            // Validates the form and turns it into the task's configuration map, for the host's
            // release.
            Map<String, String> taskConfig = host.saveTaskForm(jobKey, host.releaseId);
            System.out.println("saved:  " + taskConfig);
            // The same task key that taskContext gives the build.
            TaskDefinition task = new TaskDefinition(BambooHost.PLUGIN_KEY + ":qtest.task", taskConfig);
            host.configurator.populateContextForEdit(context, task);
            System.out.println("edit:   " + context);
            Map<String, Object> view = new HashMap<String, Object>();
            host.configurator.populateContextForView(view, task);
            System.out.println("view:   " + view);

            System.out.println("== Build PROJ-PLAN-12 runs the task");
            // Writes the JUnit report into the job's build folder and runs the task as build 12,
            // the first build passed to the plan tab.
            TaskContext build = host.taskContext(jobKey, 12, taskConfig);
            System.out.println("task result: " + host.runTask(build).getTaskState());

            System.out.println("== Plan tab");
            // Builds 12 and 11 are listed, but only build 12 ran the task here.
            for (PlanLog row : host.planTab("PROJ-PLAN", new ChainResultsSummary("PROJ-PLAN", 12, 4),
                    new ChainResultsSummary("PROJ-PLAN", 11, 4)).getPlanLogs())
                System.out.printf("#%d %s %s tests=%d testLogs=%d suite=%s %s%n", row.getBuildNumber(), row.getBuildResultKey(),
                        row.getStatus(), row.getTestNumber(), row.getTestLogNumber(), row.getSuiteName(), row.getSuiteLink());

            System.out.println("== REST resource of the task form");
            QTestRestResource rest = new QTestRestResource();
            System.out.println("projects:     " + rest.getProjects(host.qTestUrl, BambooHost.API_KEY).getEntity());
            System.out.println("releases:     " + rest.getReleases(host.qTestUrl, BambooHost.API_KEY, host.projectId).getEntity());
            System.out.println("environments: " + rest.getEnvironments(host.qTestUrl, BambooHost.API_KEY, host.projectId).getEntity());
            // The CI setting is looked up by project, Bamboo base URL and plan key, not by the job
            // key.
            System.out.println("ci-setting:   " + rest.getCiSetting(host.qTestUrl, BambooHost.API_KEY, host.projectId,
                    BambooHost.BASE_URL, "PROJ-PLAN").getEntity());
        } finally {
            // Stops the server and deletes the temporary Bamboo home even when a stage throws.
            host.stop();
        }
    }
}
