/*
 * Runs a shell command through TestWork for a job and checks the JobResult left in an in-memory
 * status repository, plus the text written to the job's console.log. The run helper wraps one
 * command builder in a TestAssignment for the job's plan. It runs that assignment with an
 * environment whose user directory is the temporary folder, then takes the result from the
 * repository by unregistering the job. Console logs are read under logs in that same folder, at
 * the path the job identifier gives for console.log.
 */
package com.evlerix.qtest.automation.domain.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evlerix.qtest.automation.agent.server.repository.TestStatusInMemoryRepository;
import com.evlerix.qtest.automation.domain.DefaultJobPlan;
import com.evlerix.qtest.automation.domain.JobIdentifier;
import com.evlerix.qtest.automation.domain.JobInstance;
import com.evlerix.qtest.automation.domain.JobResult;
import com.evlerix.qtest.automation.domain.execution.CommandLineExecutionMode;
import com.evlerix.qtest.automation.publisher.QAutomationArtifactManipulator;
import com.evlerix.qtest.automation.util.SystemEnvironment;
import com.evlerix.qtest.automation.util.command.EnvironmentVariableContext;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A job's command run by its test work: the result the launcher reads back, and the job's
 * console.log.
 */
public class TestWorkTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit creates a new test instance per method, so each test gets its own repository.
     */
    private final TestStatusInMemoryRepository repository = new TestStatusInMemoryRepository();

    private JobResult run(JobIdentifier job, String command, String... arguments) throws Exception {
        final File home = folder.getRoot();
        // Pointing the user directory at the temporary folder puts the logs where console() reads
        // them.
        SystemEnvironment environment = new SystemEnvironment() {
            @Override
            public File getUserDirectory() {
                return home;
            }
        };
        // Each run gets a new working folder of its own.
        Builder builder = new CommandBuilderWithArgList(command, arguments, folder.newFolder(), Collections.<String>emptyList(),
                new BuilderForKillAllChildTask(), "Command");
        TestAssignment assignment = TestAssignment.create(new DefaultJobPlan(job, new CommandLineExecutionMode()),
                Arrays.asList(builder), folder.getRoot());
        new TestWork(environment, assignment, repository).doWork(new QAutomationArtifactManipulator(environment),
                new EnvironmentVariableContext(), null);
        // The result comes from the same repository that doWork was given.
        return repository.unregisterJob(job);
    }

    /**
     * Only the instance id varies between tests, so each test has its own log path; project 7 is
     * the id the first test expects the command to echo.
     */
    private JobIdentifier job(long instanceId) {
        JobInstance instance = new JobInstance().withAgentId(3L).withAgentServerId(30L).withProjectId(7L).withJobDetailId(5L)
                .withJobServerId(50L).withHostGuid("guid");
        instance.setId(instanceId);
        return instance.jobIdentity();
    }

    private String console(JobIdentifier job) throws Exception {
        return FileUtils.readFileToString(new File(new File(folder.getRoot(), "logs"), job.logLocatorFor("console.log")),
                StandardCharsets.UTF_8);
    }

    @Test
    public void theCommandGetsTheJobsVariablesAndItsOutputStaysInTheConsoleLog() throws Exception {
        JobIdentifier job = job(11L);

        // test -d makes the command exit non-zero unless LOG_PATH is a directory, so COMPLETED
        // also shows that the variable was set to one.
        JobResult result = run(job, "sh", "-c", "echo job $JOB_INSTANCE_ID of project $PROJECT_ID; test -d \"$LOG_PATH\"");

        assertEquals(JobResult.COMPLETED, result);
        String console = console(job);
        assertTrue(console, console.contains("Job started") && console.contains("job 11 of project 7"));
    }

    @Test
    public void aMissingCommandFailsTheJob() throws Exception {
        JobIdentifier job = job(13L);
        // The command is not on the path and cannot start, so the job fails and the console log
        // names it.
        assertEquals(JobResult.FAILED, run(job, "no-such-command-here"));
        assertTrue(console(job), console(job).contains("Could not start no-such-command-here"));
    }
}
