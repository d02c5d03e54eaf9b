// Stand-in for the Bamboo host's settings context (the real host cannot be had here): only what the plug-in calls or a host hands in.
package com.atlassian.bamboo.bandana;

import com.atlassian.bandana.BandanaContext;

public class PlanAwareBandanaContext implements BandanaContext {
    public static final PlanAwareBandanaContext GLOBAL_CONTEXT = new PlanAwareBandanaContext();
}
