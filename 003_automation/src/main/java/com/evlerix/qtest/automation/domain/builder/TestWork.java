/*
 * Runs one test assignment on the agent and reports its outcome through a publisher. doWork first
 * calls initialize, which derives the job's log directory and builds the control log, publisher
 * and builders that every later step shares. It then merges the assignment's initial environment
 * into the caller's context. test writes a start line, prepares the log directory, adds agent and
 * log-path properties, lets the plan apply its settings, runs the builders and writes the control
 * log. Any exception becomes an error report plus a FAILED completion, and the publisher is
 * stopped in every case once the try block is entered.
 */
package com.evlerix.qtest.automation.domain.builder;

import com.evlerix.qtest.automation.domain.JobPlan;
import com.evlerix.qtest.automation.domain.JobResult;
import com.evlerix.qtest.automation.domain.QAutomationControlLog;
import com.evlerix.qtest.automation.plugin.access.pluggable.task.TaskExtension;
import com.evlerix.qtest.automation.publisher.QAutomationArtifactManipulator;
import com.evlerix.qtest.automation.remote.TestStatusRepository;
import com.evlerix.qtest.automation.remote.work.Builders;
import com.evlerix.qtest.automation.util.SystemEnvironment;
import com.evlerix.qtest.automation.util.command.EnvironmentVariableContext;
import com.evlerix.qtest.automation.work.DefaultQAutomationPublisher;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.jdom2.Element;

public class TestWork implements Work {
    private static final Logger LOG = Logger.getLogger(TestWork.class);

    /**
     * Per-instance formatter used only for the job-started line, giving second precision in the
     * JVM's default time zone.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final TestAssignment assignment;
    private final SystemEnvironment systemEnvironment;
    private final TestStatusRepository testStatusRepository;

    /**
     * These are assigned in initialize, not the constructor, so they stay null until doWork runs.
     */
    private DefaultQAutomationPublisher publisher;
    private JobPlan plan;
    private File workingDirectory;
    private File logDirectory;
    private QAutomationControlLog testLog;

    private Builders builders;

    public TestWork(SystemEnvironment systemEnvironment, TestAssignment assignment,
                    TestStatusRepository testStatusRepository) {
        this.systemEnvironment = systemEnvironment;
        this.assignment = assignment;
        this.testStatusRepository = testStatusRepository;
    }

    private void initialize(QAutomationArtifactManipulator artifactManipulator, TaskExtension taskExtension) {
        plan = assignment.getPlan();
        workingDirectory = assignment.getTestWorkingDirectory();
        // Starts from the user directory joined with the configured log base path. The next line
        // narrows this to the folder that would hold this job's console.log by resolving the job's
        // locator and taking its parent.
        logDirectory = new File(systemEnvironment.getUserDirectory(), systemEnvironment.getLogBasePath().getPath());
        logDirectory = new File(logDirectory, plan.jobIdentifier().logLocatorFor("console.log")).getParentFile();

        // The control log is the agent-output file inside that job log folder; execute adds to it
        // and writes it once per run.
        testLog = new QAutomationControlLog(new File(logDirectory, "agent-output").getAbsolutePath());

        publisher = new DefaultQAutomationPublisher(artifactManipulator, plan.jobIdentifier(), testStatusRepository);

        // Builders get the same publisher and control log, so builder output and status go to this
        // job.
        builders = new Builders(assignment.getBuilders(), publisher, testLog, taskExtension);
    }

    @Override
    public void doWork(QAutomationArtifactManipulator artifactManipulator,
                       EnvironmentVariableContext environmentVariableContext,
                       TaskExtension taskExtension) {
        initialize(artifactManipulator, taskExtension);
        // The assignment's initial variables go in before test adds the agent properties and the
        // plan's own settings.
        environmentVariableContext.withContext(assignment.initialEnvironmentVariableContext());

        try {
            reportCompletion(test(environmentVariableContext));
        } catch (Exception e) {
            reportFailure(e);
            return;
        } finally {
            // Runs after both the success path and the failure path, so the publisher is stopped
            // once per doWork call.
            publisher.stop();
        }
    }

    /**
     * Reporting the message may itself fail; that failure is only logged, so the FAILED completion
     * below is still sent.
     */
    private void reportFailure(Exception e) {
        try {
            publisher.reportErrorMessage(e.getMessage(), e);
        } catch (Exception e1) {
            LOG.error(String.format("Unable to report error message - %s.", e.getMessage()), e1);
        }
        reportCompletion(JobResult.FAILED);
    }

    private void reportCompletion(JobResult result) {
        try {
            // Waits on the builders' cancel tasks before any final status is published.
            builders.waitForCancelTasks();

            // A null result is published as COMPLETED status followed by a completed action; any
            // other result goes straight to reportCompleted.
            if (result == null) {
                publisher.reportCurrentStatus(JobResult.COMPLETED);
                publisher.reportCompletedAction();
            } else {
                publisher.reportCompleted(result);
            }
        } catch (Exception completeFailException) {
            LOG.error(
                    "New error occurred during error handling:\n" +
                            " test job will be rescheduled when agent starts asking for work again.",
                    completeFailException);
        }
    }

    /**
     * The order matters. The log directory must exist, and be cleaned if configured, before
     * LOG_PATH creates a subfolder in it, and the plan is applied after the agent's own
     * properties.
     */
    private JobResult test(EnvironmentVariableContext environmentVariableContext) throws Exception {
        publisher.consumeLineWithPrefix(String.format("Job started: %s\n", dateFormat.format(new Date())));
        prepareJob();
        setupEnvironmentContext(environmentVariableContext);
        plan.applyTo(environmentVariableContext);
        JobResult result = testJob(environmentVariableContext);
        completeJob(result);
        return result;
    }

    private void prepareJob() {
        publisher.reportAction("Start to prepare");
        createLogPathIfNotExist(logDirectory);
    }

    private EnvironmentVariableContext setupEnvironmentContext(EnvironmentVariableContext environmentVariableContext) {
        environmentVariableContext.withProperty("AGENT_SERVER_URL", systemEnvironment.getAutomationHostUrl());
        // The subfolder is named after the current epoch milliseconds, so two runs share a
        // LOG_PATH only if they start in the same millisecond.
        File logPath = new File(logDirectory, String.valueOf(System.currentTimeMillis()));
        if (!logPath.exists()) {
            logPath.mkdir();
        }
        environmentVariableContext.withProperty("LOG_PATH", logPath.getAbsolutePath());
        return environmentVariableContext;
    }

    private JobResult testJob(EnvironmentVariableContext environmentVariableContext) {
        publisher.reportAction("Start to test");
        return execute(environmentVariableContext);
    }

    private void completeJob(JobResult result) throws Exception {
        publisher.consumeLineWithPrefix(String.format("Current job status: %s \n", result.toLowerCase()));
    }

    private JobResult execute(EnvironmentVariableContext environmentVariableContext) {
        // Captured before the builders run, so writeLogFile gets the run's start time, not its
        // end.
        Date date = new Date();
        Element buildInfo = new Element("info");
        testLog.addContent(buildInfo);
        JobResult result = builders.test(environmentVariableContext);
        publisher.reportAction("Job completing with status [" + result + "]");
        try {
            testLog.writeLogFile(date);
        } catch (IOException e) {
            // Wrapped as unchecked so it leaves test and reaches doWork's catch, which reports
            // FAILED even though a status action was already sent.
            throw new RuntimeException("Failed to write log file", e);
        }

        // Reached only after a successful write; if writing fails, the log is left as it is.
        testLog.reset();

        return result;
    }

    @Override
    public String description() {
        return "Running test ...";
    }

    @Override
    public void cancel(EnvironmentVariableContext environmentVariableContext) {
        // Delegates to the builders made in initialize, so doWork must already have started.
        builders.cancel(environmentVariableContext);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends on the assignment alone, and two null assignments count as equal;
        // hashCode follows the same rule.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TestWork)) {
            return false;
        }
        TestWork job = (TestWork) obj;
        return assignment != null ? assignment.equals(job.assignment) : job.assignment == null;
    }

    @Override
    public int hashCode() {
        return assignment != null ? assignment.hashCode() : 0;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TestWork{");
        sb.append("assignment=").append(assignment);
        sb.append('}');
        return sb.toString();
    }

    private void createLogPathIfNotExist(File logPath) {
        // Cleaning empties the directory's contents only when the plan asks for it. An IOException
        // aborts the job through doWork's catch.
        if (plan.shouldCleanLogPath() && logPath.exists()) {
            try {
                FileUtils.cleanDirectory(logPath);
                publisher.consumeLineWithPrefix("Clean log directory \"" + logPath.getAbsolutePath()
                        + "\" since plan is configured to clean log directory");
            } catch (IOException e) {
                throw new RuntimeException(
                        "Clean log directory is set to true. Unable to clean log directory for agent: "
                                + logPath.getAbsolutePath() + ", with error: " + e.getMessage());
            }
        }
        // Covers both a missing path and one just cleaned. mkdirs also creates missing parents,
        // and the job fails if the path still does not exist.
        if (logPath.exists() || logPath.mkdirs()) {
            return;
        }

        throw new RuntimeException("Unable to create log directory for agent: " + logPath.getAbsolutePath());
    }
}
