// Stand-in for the Bamboo host's test state (the real host cannot be had here): only what the plug-in calls or a host hands in.
package com.atlassian.bamboo.resultsummary.tests;

public enum TestState {
    SUCCESS, FAILED, SKIPPED
}
