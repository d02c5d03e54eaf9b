package com.evlerix.qtest.automation.domain.testcase;

/**
 * One step of a scanned test case.
 */
public class TestStep {

    private String name;

    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
