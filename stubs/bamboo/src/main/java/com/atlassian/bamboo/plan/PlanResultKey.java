// Stand-in for the Bamboo host's build result key (the real host cannot be had here): only what the plug-in calls or a host hands in.
package com.atlassian.bamboo.plan;

public class PlanResultKey {
    private final String key;

    public PlanResultKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
