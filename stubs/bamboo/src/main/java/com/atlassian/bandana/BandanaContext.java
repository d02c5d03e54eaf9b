// Stand-in for the Bamboo host's settings context (the real host cannot be had here): only what the plug-in calls or a host hands in.
package com.atlassian.bandana;

public interface BandanaContext {
}
