/*
 * Static helpers for the plugin: splitting Bamboo keys, building a test suite link, finding the
 * plugin's task in a plan's jobs, locating a report directory for each plan, and keeping a
 * persistent plugin id.
 */
package com.evlerix.qtest.bambooplugin.utils;

import com.atlassian.bamboo.bandana.PlanAwareBandanaContext;
import com.atlassian.bamboo.plan.cache.ImmutableJob;
import com.atlassian.bamboo.task.TaskDefinition;
import com.atlassian.bandana.BandanaManager;

import java.io.File;
import java.util.List;
import java.util.UUID;

public final class PluginUtils {
    private static final String QTEST = "qtest";

    /**
     * Retrieve the planKey given a Job Key
     * Job Key = planKey + '-' + jobNumber
     */
    public static String getPlanKey(String fullPlanKeyIncludingJobKey) {
        // Keeps the text before the last hyphen, so "PROJ-PLAN-JOB1" gives "PROJ-PLAN"; a key with
        // no hyphen makes substring throw StringIndexOutOfBoundsException.
        return fullPlanKeyIncludingJobKey.substring(0, fullPlanKeyIncludingJobKey.lastIndexOf("-"));
    }

    /**
     * Retrieve the pluginKey given a full task key
     * Full task key = pluginKey + ':' + taskKey
     */
    public static String getPluginKey(String fullPluginKeyIncludingTaskKey) {
        // Cuts at the first colon, so "a.b:task" gives "a.b"; a key without a colon throws as in
        // getPlanKey.
        return fullPluginKeyIncludingTaskKey.substring(0, fullPluginKeyIncludingTaskKey.indexOf(":"));
    }

    public static String getTestSuiteLink(String qTestUrl, Long projectId, long testSuiteId) {
        String format = "%s/p/%s/portal/project#tab=testexecution&object=2&id=%s";
        // A base B, project 12 and suite 34 yield
        // B/p/12/portal/project#tab=testexecution&object=2&id=34.
        return String.format(format, qTestUrl, projectId, testSuiteId);
    }

    public static TaskDefinition getQTestTask(List<? extends ImmutableJob> jobs) {
        // Jobs and their tasks are scanned in list order, and the first task with the fixed plugin
        // key wins; null means no job holds one.
        for (ImmutableJob job : jobs) {
            List<TaskDefinition> taskDefinitions = job.getBuildDefinition().getTaskDefinitions();
            for (TaskDefinition taskDefinition : taskDefinitions) {
                if ("com.evlerix.qtest-plugin-for-bamboo:qtest.task".equals(taskDefinition.getPluginKey())) {
                    return taskDefinition;
                }
            }
        }
        return null;
    }

    public static File getQTestReportDirectory(File buildWorkingDir, String planKey) {
        //Determine directory that contains the data xml directory
        File xmlDataDir = getXmlDataDirectory(buildWorkingDir);
        // With no xml-data ancestor, a working directory that already holds a qtest folder is used
        // as it is, otherwise its parent is used.
        if (null == xmlDataDir && null != buildWorkingDir) {
            String path = buildWorkingDir.getAbsolutePath() + "/" + QTEST;
            File tmp = new File(path);
            if (tmp.exists()) {
                xmlDataDir = buildWorkingDir;
            } else {
                xmlDataDir = buildWorkingDir.getParentFile();
            }
        }
        // For working directory /w/xml-data/build and plan PLAN, the result is
        // /w/xml-data/qtest/PLAN.
        String path = xmlDataDir.getAbsolutePath() + "/" + QTEST + "/" + planKey;
        File qTestDirForPlan = new File(path);

        // if qTestDirForPlan does not exist, create directory recursively
        if (!qTestDirForPlan.exists()) {
            qTestDirForPlan.mkdirs();
        }

        return qTestDirForPlan;
    }

    private static File getXmlDataDirectory(File buildWorkingDir) {
        // Climbs one parent at a time and matches the name without regard to case. It stops at a
        // non-directory or above the filesystem root, where getParentFile returns null.
        if (null != buildWorkingDir && buildWorkingDir.isDirectory()) {
            if (buildWorkingDir.getName().equalsIgnoreCase("xml-data")) {
                return buildWorkingDir;
            }

            return getXmlDataDirectory(buildWorkingDir.getParentFile());
        }
        return null;
    }

    public static String retrievePluginId(BandanaManager bandanaManager) {
        String id = (String) bandanaManager.getValue(PlanAwareBandanaContext.GLOBAL_CONTEXT, "com.evlerix.qtest-plugin-for-bamboo:plugin.id");
        // The first call stores a random UUID in the global Bandana context, so later calls read
        // back the same id.
        if (null == id) {
            id = UUID.randomUUID().toString();
            bandanaManager.setValue(PlanAwareBandanaContext.GLOBAL_CONTEXT, "com.evlerix.qtest-plugin-for-bamboo:plugin.id", id);
        }

        return id;
    }

    public static boolean hasIndexInKey(String key) {
        // True when the last character is a digit; an empty key makes charAt throw.
        return Character.isDigit(key.charAt(key.length() - 1));
    }

    public static String removeIndexFromKey(String key) {
        // Strips all trailing digits, so "JOB12" becomes "JOB", and a key with none stays
        // unchanged.
        return key.replaceAll("\\d*$", "");
    }
}
