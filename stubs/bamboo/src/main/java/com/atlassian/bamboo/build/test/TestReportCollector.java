// Stand-in for the Bamboo host's test report reader (the real host cannot be had here): only what the plug-in calls or a host hands in.
package com.atlassian.bamboo.build.test;

import com.atlassian.bamboo.results.tests.TestResults;

import java.io.File;
import java.util.Collection;

public interface TestReportCollector {
    Collection<TestResults> collect(File file) throws Exception;
}
