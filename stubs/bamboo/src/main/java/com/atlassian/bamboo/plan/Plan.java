// Stand-in for the Bamboo host's plan (the real host cannot be had here): only what the plug-in calls or a host hands in.
package com.atlassian.bamboo.plan;

public class Plan {
    private final PlanKey planKey;

    public Plan(String key) {
        this.planKey = new PlanKey(key);
    }

    public PlanKey getPlanKey() {
        return planKey;
    }
}
