// Stand-in for the Bamboo host's plan key (the real host cannot be had here): only what the plug-in calls or a host hands in.
package com.atlassian.bamboo.plan;

public class PlanKey {
    private final String key;

    public PlanKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
