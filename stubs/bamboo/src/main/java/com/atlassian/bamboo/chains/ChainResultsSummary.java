// Stand-in for the Bamboo host's build result summary (the real host cannot be had here): only what the plug-in calls or a host hands in.
package com.atlassian.bamboo.chains;

import com.atlassian.bamboo.plan.PlanResultKey;
import com.atlassian.bamboo.resultsummary.tests.TestResultsSummary;

public class ChainResultsSummary {
    private final String planKey;
    private final int buildNumber;
    private final int totalTestCaseCount;

    public ChainResultsSummary(String planKey, int buildNumber, int totalTestCaseCount) {
        this.planKey = planKey;
        this.buildNumber = buildNumber;
        this.totalTestCaseCount = totalTestCaseCount;
    }

    public int getBuildNumber() {
        return buildNumber;
    }

    /** The plan key and the build number, such as PROJ-PLAN-12. */
    public PlanResultKey getPlanResultKey() {
        return new PlanResultKey(planKey + "-" + buildNumber);
    }

    public TestResultsSummary getTestResultsSummary() {
        return new TestResultsSummary(totalTestCaseCount);
    }
}
