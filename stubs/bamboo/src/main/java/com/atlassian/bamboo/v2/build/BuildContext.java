// Stand-in for the Bamboo host's build context (the real host cannot be had here): only what the plug-in calls or a host hands in.
package com.atlassian.bamboo.v2.build;

public class BuildContext {
    private final String planKey;
    private final int buildNumber;
    private final CurrentBuildResult buildResult = new CurrentBuildResult();

    /** planKey is the job's key, such as PROJ-PLAN-JOB1. */
    public BuildContext(String planKey, int buildNumber) {
        this.planKey = planKey;
        this.buildNumber = buildNumber;
    }

    public String getPlanKey() {
        return planKey;
    }

    public int getBuildNumber() {
        return buildNumber;
    }

    public CurrentBuildResult getBuildResult() {
        return buildResult;
    }
}
