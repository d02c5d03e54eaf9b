package com.evlerix.qtest.automation.domain.builder;

import com.evlerix.qtest.automation.domain.JobPlan;
import com.evlerix.qtest.automation.util.command.EnvironmentVariableContext;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What a test work runs: the job's plan, its builders and the directory the tests live in.
 */
public class TestAssignment implements Serializable {
    private static final long serialVersionUID = 4523791830284917522L;

    private final JobPlan plan;
    private final List<Builder> builders;
    private final File testWorkingDirectory;

    private TestAssignment(JobPlan plan, List<Builder> builders, File testWorkingDirectory) {
        this.plan = plan;
        this.builders = builders;
        this.testWorkingDirectory = testWorkingDirectory;
    }

    public static TestAssignment create(JobPlan plan, List<Builder> builders, File testWorkingDirectory) {
        return new TestAssignment(plan, new ArrayList<Builder>(builders), testWorkingDirectory);
    }

    public JobPlan getPlan() {
        return plan;
    }

    public List<Builder> getBuilders() {
        return builders;
    }

    public File getTestWorkingDirectory() {
        return testWorkingDirectory;
    }

    /**
     * The variables the assignment itself brings; the plan adds its own when the work starts.
     */
    public EnvironmentVariableContext initialEnvironmentVariableContext() {
        return new EnvironmentVariableContext();
    }
}
