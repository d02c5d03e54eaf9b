/*
 * A mutable request filled in by chained with-methods, each of which sets one field and returns
 * the same instance. Fields left unset stay null, and the request goes as it is to a plugin's
 * buildCommand or cleanupEnvironment.
 */
package com.evlerix.qtest.automation.plugin.access.atm.model;

import com.evlerix.qtest.automation.domain.TestScript;
import com.evlerix.qtest.automation.domain.execution.ExecutionMode;
import com.evlerix.qtest.automation.domain.job.JobDetail;

/**
 * What a plugin needs to build the command of a job.
 */
public class BuildCommandRequest {
    private ExecutionMode executionMode;
    private JobDetail jobDetail;
    private TestScript testScript;

    public BuildCommandRequest withExecutionMode(ExecutionMode executionMode) {
        this.executionMode = executionMode;
        return this;
    }

    public BuildCommandRequest withJobDetail(JobDetail jobDetail) {
        this.jobDetail = jobDetail;
        return this;
    }

    public BuildCommandRequest withTestScript(TestScript testScript) {
        this.testScript = testScript;
        return this;
    }
}
