// Stand-in for the Bamboo host's test case result (the real host cannot be had here): only what the plug-in calls or a host hands in.
package com.atlassian.bamboo.results.tests;

import com.atlassian.bamboo.resultsummary.tests.TestCaseResultError;
import com.atlassian.bamboo.resultsummary.tests.TestState;

import java.util.ArrayList;
import java.util.List;

public class TestResults {
    private final String className;
    private final String actualMethodName;
    private TestState state;
    private final List<TestCaseResultError> errors = new ArrayList<TestCaseResultError>();

    public TestResults(String className, String actualMethodName) {
        this.className = className;
        this.actualMethodName = actualMethodName;
    }

    public String getClassName() {
        return className;
    }

    public String getActualMethodName() {
        return actualMethodName;
    }

    public TestState getState() {
        return state;
    }

    public void setState(TestState state) {
        this.state = state;
    }

    public List<TestCaseResultError> getErrors() {
        return errors;
    }

    public void addError(TestCaseResultError error) {
        errors.add(error);
    }
}
