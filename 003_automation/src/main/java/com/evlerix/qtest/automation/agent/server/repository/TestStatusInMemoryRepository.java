/*
 * Keeps job results in memory: a job is registered as UNKNOWN, overwritten by its reported result,
 * and removed on unregister, which returns the last value or null if absent.
 */
package com.evlerix.qtest.automation.agent.server.repository;

import com.evlerix.qtest.automation.domain.JobIdentifier;
import com.evlerix.qtest.automation.domain.JobResult;
import com.evlerix.qtest.automation.remote.TestStatusRepository;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.springframework.stereotype.Repository;

@Repository
public class TestStatusInMemoryRepository implements TestStatusRepository {
	/**
	 * Static, so every instance in the JVM shares it; contents are lost on restart, and null keys
	 * or results throw NullPointerException.
	 */
	private static final ConcurrentMap<JobIdentifier, JobResult> TEST_STATUS_MAP = new ConcurrentHashMap<>();

	@Override
	public void registerJob(JobIdentifier jobIdentifier) {
		TEST_STATUS_MAP.put(jobIdentifier, JobResult.UNKNOWN);
	}

	@Override
	public void reportCompleted(JobIdentifier jobIdentifier, JobResult result) {
		TEST_STATUS_MAP.put(jobIdentifier, result);
	}

	@Override
	public JobResult unregisterJob(JobIdentifier jobIdentifier) {
		return TEST_STATUS_MAP.remove(jobIdentifier);
	}

}
