package com.evlerix.qtest.automation.domain;

/**
 * Strategy use to load a job plan for a job instance.
 */
public interface JobPlanLoader {
    /**
     * Load the job plan associated with the given {@code identity}.
     *
     * @param identity job identity
     * @return job plan
     */
    JobPlan loadJobPlan(JobIdentifier identity);
}
