/*
 * Holds one row of a plan's qTest submission history: a build's number and result key, its
 * submission status, its test and test-log counts, and the suite name and link.
 * TestSubmissionPlanAction creates one per build on the results page and fills it through the
 * setters.
 */
package com.evlerix.qtest.bambooplugin.planaction;

public class PlanLog
{
    private int buildNumber;
    private String status;
    /**
     * Starts as Bamboo's total test case count for the build and is replaced by the count from the
     * stored submission when that count is present.
     */
    private long testNumber;
    /**
     * Stays 0 when the build has no stored submission or the stored result carries no log count.
     */
    private long testLogNumber;

    private String buildResultKey;
    private String suiteName;
    /**
     * Set to an empty string rather than null when a stored submission has no link, and left null
     * for a build with no stored submission.
     */
    private String suiteLink;
    private long qtestTestRun;

    public int getBuildNumber()
    {
        return buildNumber;
    }

    public void setBuildNumber(int buildNumber)
    {
        this.buildNumber = buildNumber;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public long getTestNumber()
    {
        return testNumber;
    }

    public void setTestNumber(long testNumber)
    {
        this.testNumber = testNumber;
    }

    public String getBuildResultKey()
    {
        return buildResultKey;
    }

    public void setBuildResultKey(String buildResultKey)
    {
        this.buildResultKey = buildResultKey;
    }

    public String getSuiteName()
    {
        return suiteName;
    }

    public void setSuiteName(String suiteName)
    {
        this.suiteName = suiteName;
    }

    public long getQtestTestRun()
    {
        return qtestTestRun;
    }

    public void setQtestTestRun(long qtestTestRun)
    {
        this.qtestTestRun = qtestTestRun;
    }

    public long getTestLogNumber()
    {
        return testLogNumber;
    }

    public void setTestLogNumber(long testLogNumber)
    {
        this.testLogNumber = testLogNumber;
    }

    public String getSuiteLink()
    {
        return suiteLink;
    }

    public void setSuiteLink(String suiteLink)
    {
        this.suiteLink = suiteLink;
    }
}
