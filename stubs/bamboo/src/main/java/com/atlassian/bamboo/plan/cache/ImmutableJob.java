// Stand-in for the Bamboo host's job (the real host cannot be had here): only what the plug-in calls or a host hands in.
package com.atlassian.bamboo.plan.cache;

import com.atlassian.bamboo.build.BuildDefinition;

public interface ImmutableJob {
    BuildDefinition getBuildDefinition();
}
