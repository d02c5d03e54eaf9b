/*
 * Bean for one entry of BambooTestResults, which holds one entry per test class. It carries the
 * entry's name and status, its automation content, its start and end times, the attached files,
 * and a TestLog per test method.
 */
package com.evlerix.qtest.bambooplugin.testsubmission;


import java.util.Date;
import java.util.List;

public class TestResult {
    private String name;
    private String status;
    private String automationContent;
    /**
     * The getters return the stored Date objects, so changing a returned Date changes this result.
     */
    private Date executedStartDate;
    private Date executedEndDate;
    /**
     * The lists are null until set, and the getters return the list held rather than a copy.
     */
    private List<Attachment> attachments;
    /**
     * The accessors are spelled testlogs with a lower-case l, so the JSON property has that name
     * too.
     */
    private List<TestLog> testlogs;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAutomationContent() {
        return automationContent;
    }

    public void setAutomationContent(String automationContent) {
        this.automationContent = automationContent;
    }

    public Date getExecutedStartDate() {
        return executedStartDate;
    }

    public void setExecutedStartDate(Date executedStartDate) {
        this.executedStartDate = executedStartDate;
    }

    public Date getExecutedEndDate() {
        return executedEndDate;
    }

    public void setExecutedEndDate(Date executedEndDate) {
        this.executedEndDate = executedEndDate;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public List<TestLog> getTestlogs() {
        return testlogs;
    }

    public void setTestlogs(List<TestLog> testlogs) {
        this.testlogs = testlogs;
    }
}
