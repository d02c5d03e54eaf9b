/*
 * Pairs a scanned test case with the outcome of creating it. Both are set through setters after
 * construction and stay null until then.
 */
package com.evlerix.qtest.automation.domain.testcase;

/**
 * A scanned test case and whether creating it on the remote server worked.
 */
public class CreatedTestCaseResult {

	private TestCase testCase;
	private Result result;

	public void setTestCase(TestCase testCase) {
		this.testCase = testCase;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	/**
	 * Made only through success, which carries no message, or fail, which carries the reason; the
	 * private constructor rules out any other combination.
	 */
	public static class Result {
		private final boolean success;
		private final String message;

		private Result(boolean success, String message) {
			this.success = success;
			this.message = message;
		}

		public static Result success() {
			return new Result(true, null);
		}

		public static Result fail(String message) {
			return new Result(false, message);
		}
	}
}
