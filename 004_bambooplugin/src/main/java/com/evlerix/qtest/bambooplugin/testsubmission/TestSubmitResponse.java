/*
 * Bean for the reply held as JSON in a SUCCESS tracking's content: how many test logs were made,
 * and the id and name of the test suite.
 */
package com.evlerix.qtest.bambooplugin.testsubmission;


public class TestSubmitResponse {
    /**
     * Wrapper types, so a field left out of the JSON stays null rather than 0.
     */
    private Integer totalTestLogs;
    private Long testSuiteId;
    private String testSuiteName;

    public Integer getTotalTestLogs() {
        return totalTestLogs;
    }

    public void setTotalTestLogs(Integer totalTestLogs) {
        this.totalTestLogs = totalTestLogs;
    }

    public Long getTestSuiteId() {
        return testSuiteId;
    }

    public void setTestSuiteId(Long testSuiteId) {
        this.testSuiteId = testSuiteId;
    }

    public String getTestSuiteName() {
        return testSuiteName;
    }

    public void setTestSuiteName(String testSuiteName) {
        this.testSuiteName = testSuiteName;
    }
}
