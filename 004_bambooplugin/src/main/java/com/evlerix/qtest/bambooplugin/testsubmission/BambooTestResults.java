/*
 * Bean for the body of one build's submission: the build number and path, plus the collection of
 * test results, each null until set.
 */
package com.evlerix.qtest.bambooplugin.testsubmission;


import java.util.Collection;

/**
 * The body of one build's submission: a test result per test class.
 */
public class BambooTestResults {
    private String buildNumber;
    private String buildPath;
    private Collection<TestResult> testResults;

    public String getBuildNumber() {
        return buildNumber;
    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    public String getBuildPath() {
        return buildPath;
    }

    public void setBuildPath(String buildPath) {
        this.buildPath = buildPath;
    }

    public Collection<TestResult> getTestResults() {
        return testResults;
    }

    public void setTestResults(Collection<TestResult> testResults) {
        this.testResults = testResults;
    }

    @Override
    public String toString() {
        // Prints the number of test results rather than the results themselves, and 0 when the
        // collection is null, as in {buildNumber=12, buildPath=x, testResults=0}.
        return String.format("{buildNumber=%s, buildPath=%s, testResults=%d}", buildNumber, buildPath,
                null == testResults ? 0 : testResults.size());
    }
}
