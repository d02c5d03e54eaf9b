// Stand-in for the Bamboo host's test count summary (the real host cannot be had here): only what the plug-in calls or a host hands in.
package com.atlassian.bamboo.resultsummary.tests;

public class TestResultsSummary {
    private final int totalTestCaseCount;

    public TestResultsSummary(int totalTestCaseCount) {
        this.totalTestCaseCount = totalTestCaseCount;
    }

    public int getTotalTestCaseCount() {
        return totalTestCaseCount;
    }
}
