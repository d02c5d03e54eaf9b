// Stand-in for the Bamboo host's test collation (the real host cannot be had here): only what the plug-in calls or a host hands in.
package com.atlassian.bamboo.build.test;

import com.atlassian.bamboo.results.tests.TestResults;
import com.atlassian.bamboo.task.TaskContext;

import java.io.File;
import java.util.Arrays;

import org.apache.tools.ant.DirectoryScanner;

/** Reads the reports under the task's folder that match an Ant-style pattern into the build's result. */
public class TestCollationService {
    public void collateTestResults(TaskContext taskContext, String filePattern, TestReportCollector collector) {
        DirectoryScanner scanner = new DirectoryScanner();
        scanner.setBasedir(taskContext.getWorkingDirectory());
        scanner.setIncludes(new String[] {filePattern});
        scanner.scan();
        String[] names = scanner.getIncludedFiles();
        Arrays.sort(names);
        for (String name : names) {
            File file = new File(taskContext.getWorkingDirectory(), name);
            try {
                for (TestResults result : collector.collect(file))
                    taskContext.getBuildContext().getBuildResult().addTestResults(result);
            } catch (Exception e) {
                taskContext.getBuildLogger().addErrorLogEntry("Cannot read test report " + file, e);
            }
        }
    }
}
