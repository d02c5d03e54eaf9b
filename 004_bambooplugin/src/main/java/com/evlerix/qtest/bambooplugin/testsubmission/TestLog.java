/*
 * Bean for one test method's log within a TestResult: description, expected result, status and
 * position.
 */
package com.evlerix.qtest.bambooplugin.testsubmission;


/**
 * One test method of a test result.
 */
public class TestLog {
    private String description;
    private String expectedResult;
    /**
     * An int, so it reads as 0 when never set, while the String fields read as null.
     */
    private int order;
    private String status;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExpectedResult() {
        return expectedResult;
    }

    public void setExpectedResult(String expectedResult) {
        this.expectedResult = expectedResult;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
