/*
 * Four states for a test submission: waiting, processing, success, failed.
 */
package com.evlerix.qtest.bambooplugin.testsubmission;

public enum TestSubmitStatus {
	IN_WAITING,
	IN_PROCESSING,
	SUCCESS,
	FAILED;
}
