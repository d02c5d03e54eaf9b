/*
 * Carries the outcome of one test submission: build key, qTest test suite details, counts, status
 * text and error message. Jackson maps it to and from JSON. Null fields are left out when written
 * and unknown fields are ignored when read, so stored lines with other fields still parse.
 */
package com.evlerix.qtest.bambooplugin.testsubmission;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TestSubmitResult {
	/**
	 * Status texts held in submitStatus. The submission service sets Skipped and Failed directly.
	 */
	public static final String STATUS_COMPLETE = "Complete";
	public static final String STATUS_CANCELED = "Canceled";
	public static final String STATUS_FAILED = "Failed";
	public static final String STATUS_SKIPPED = "Skipped";
	
	private Long testSuiteId;
	private String testSuiteName;
	private String submitStatus;
	/**
	 * Count of test logs, printed by toString as testLogs.
	 */
	private Integer numberOfTestLog;
	/**
	 * Count of grouped per-class results, 0 when the submission was skipped.
	 */
	private Integer numberOfTestResult;
	/**
	 * A key such as PROJ-PLAN-42. TestResultStoreService uses it as the map key when reading
	 * results back.
	 */
	private String buildNumber;
	private String testSuiteLink;
	/**
	 * Message of the exception that ended a failed submission.
	 */
	private String error;
	
	public String getBuildNumber() {
		return buildNumber;
	}
	
	public void setBuildNumber(String buildNumber) {
		this.buildNumber = buildNumber;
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

	public String getSubmitStatus() {
		return submitStatus;
	}

	public void setSubmitStatus(String submittedStatus) {
		this.submitStatus = submittedStatus;
	}

	public Integer getNumberOfTestLog() {
		return numberOfTestLog;
	}

	public void setNumberOfTestLog(Integer numberOfTestLog) {
		this.numberOfTestLog = numberOfTestLog;
	}

	public Integer getNumberOfTestResult() {
		return numberOfTestResult;
	}

	public void setNumberOfTestResult(Integer numberOfTestResult) {
		this.numberOfTestResult = numberOfTestResult;
	}

	public static String getStatusComplete() {
		return STATUS_COMPLETE;
	}

	public static String getStatusCanceled() {
		return STATUS_CANCELED;
	}

	public static String getStatusFailed() {
		return STATUS_FAILED;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getTestSuiteLink() {
		return testSuiteLink;
	}

	public void setTestSuiteLink(String testSuiteLink) {
		this.testSuiteLink = testSuiteLink;
	}

	@Override
	public String toString() {
		// Only the suite id, the name and the log count are printed, and a null value appears as
		// null.
		StringBuilder builder = new StringBuilder();
		builder.append("testSuiteId= ").append(testSuiteId).append(", ");
		builder.append("testSuiteName= ").append(testSuiteName).append(", ");
		builder.append("testLogs= ").append(numberOfTestLog);
		return builder.toString();
	}
}
