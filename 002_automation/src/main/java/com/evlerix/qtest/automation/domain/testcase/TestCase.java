package com.evlerix.qtest.automation.domain.testcase;

import java.util.ArrayList;
import java.util.List;

/**
 * A test case found by scanning an agent's test folder: a test class or a feature file with its steps.
 */
public class TestCase {

    private String name;

    private String content;

    private String className;

    private String packageName;

    private List<TestStep> testSteps = new ArrayList<TestStep>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public List<TestStep> getTestSteps() {
        return testSteps;
    }

    public void setTestSteps(List<TestStep> testSteps) {
        this.testSteps = testSteps;
    }
}
