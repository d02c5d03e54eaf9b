// Stand-in for the Bamboo host's test error (the real host cannot be had here): only what the plug-in calls or a host hands in.
package com.atlassian.bamboo.resultsummary.tests;

public class TestCaseResultError {
    private final String content;

    public TestCaseResultError(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
