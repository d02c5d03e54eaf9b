// Stand-in for the Bamboo host's running build's result (the real host cannot be had here): only what the plug-in calls or a host hands in.
package com.atlassian.bamboo.v2.build;

import com.atlassian.bamboo.results.tests.TestResults;
import com.atlassian.bamboo.resultsummary.tests.TestState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The build's collated test results, sorted by state. */
public class CurrentBuildResult {
    private final List<TestResults> successful = new ArrayList<TestResults>();
    private final List<TestResults> failed = new ArrayList<TestResults>();
    private final List<TestResults> skipped = new ArrayList<TestResults>();

    public void addTestResults(TestResults result) {
        if (result.getState() == TestState.FAILED)
            failed.add(result);
        else if (result.getState() == TestState.SKIPPED)
            skipped.add(result);
        else
            successful.add(result);
    }

    public Collection<TestResults> getSuccessfulTestResults() {
        return successful;
    }

    public Collection<TestResults> getFailedTestResults() {
        return failed;
    }

    public Collection<TestResults> getSkippedTestResults() {
        return skipped;
    }
}
