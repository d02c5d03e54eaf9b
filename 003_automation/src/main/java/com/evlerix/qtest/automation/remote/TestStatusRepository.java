package com.evlerix.qtest.automation.remote;

import com.evlerix.qtest.automation.domain.JobIdentifier;
import com.evlerix.qtest.automation.domain.JobResult;

/**
 * Holds the result of each running job until the launcher takes it.
 */
public interface TestStatusRepository {
    void registerJob(JobIdentifier jobIdentifier);

    void reportCompleted(JobIdentifier jobIdentifier, JobResult result);

    JobResult unregisterJob(JobIdentifier jobIdentifier);
}
