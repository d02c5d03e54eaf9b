/*
 * Runs one automation job for an agent and records how it ended. A lock file in the agent's test
 * directory lets only one launch at a time work there; a launch that finds it held marks the job
 * waiting. With the lock held, the agent's framework and execution mode decide how the job's Task
 * is built: either from a testing plugin's command response, or as an Ant, Maven or command-line
 * task with a log-collector jar added to its arguments. One EnvironmentVariableContext per launch
 * is shared: the task builders write into it, TestWork runs with it, and cleanup reads it. After
 * the work, logs are collected and submitted, and the job is marked COMPLETED or FAILED from the
 * result held in the in-memory status repository.
 */
package com.evlerix.qtest.automation.agent.server.service.job.launcher;

import com.evlerix.qtest.automation.agent.server.domain.Agent;
import com.evlerix.qtest.automation.agent.server.repository.TestStatusInMemoryRepository;
import com.evlerix.qtest.automation.agent.server.service.AgentService;
import com.evlerix.qtest.automation.agent.server.service.ServiceException;
import com.evlerix.qtest.automation.agent.server.service.builders.BuilderFactory;
import com.evlerix.qtest.automation.agent.server.service.job.JobService;
import com.evlerix.qtest.automation.agent.server.service.testlog.TestLogService;
import com.evlerix.qtest.automation.agent.server.util.Function;
import com.evlerix.qtest.automation.config.AntTask;
import com.evlerix.qtest.automation.config.Argument;
import com.evlerix.qtest.automation.config.ExecTask;
import com.evlerix.qtest.automation.config.MavenTask;
import com.evlerix.qtest.automation.domain.JobIdentifier;
import com.evlerix.qtest.automation.domain.JobPlan;
import com.evlerix.qtest.automation.domain.JobResult;
import com.evlerix.qtest.automation.domain.Task;
import com.evlerix.qtest.automation.domain.TestScript;
import com.evlerix.qtest.automation.domain.builder.Builder;
import com.evlerix.qtest.automation.domain.builder.TestAssignment;
import com.evlerix.qtest.automation.domain.builder.TestWork;
import com.evlerix.qtest.automation.domain.config.Arguments;
import com.evlerix.qtest.automation.domain.execution.AntExecutionMode;
import com.evlerix.qtest.automation.domain.execution.CommandLineExecutionMode;
import com.evlerix.qtest.automation.domain.execution.ExecutionMode;
import com.evlerix.qtest.automation.domain.execution.MavenExecutionMode;
import com.evlerix.qtest.automation.domain.job.AutomationMaterial;
import com.evlerix.qtest.automation.domain.job.JobDetail;
import com.evlerix.qtest.automation.domain.job.JobState;
import com.evlerix.qtest.automation.domain.job.TestLog;
import com.evlerix.qtest.automation.plugin.access.atm.AutomationTestingManagementExtension;
import com.evlerix.qtest.automation.plugin.access.atm.AutomationTestingManagementPluginRegistry;
import com.evlerix.qtest.automation.plugin.access.atm.model.BuildCommandRequest;
import com.evlerix.qtest.automation.plugin.access.atm.model.CommandResponse;
import com.evlerix.qtest.automation.plugin.access.pluggable.task.TaskExtension;
import com.evlerix.qtest.automation.publisher.QAutomationArtifactManipulator;
import com.evlerix.qtest.automation.util.Lists;
import com.evlerix.qtest.automation.util.SystemEnvironment;
import com.evlerix.qtest.automation.util.Systems;
import com.evlerix.qtest.automation.util.command.CommandLine;
import com.evlerix.qtest.automation.util.command.CommandLineException;
import com.evlerix.qtest.automation.util.command.EnvironmentVariableContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.qas.api.AuthClientException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Stateless Spring bean: everything one launch needs (lock, hook, context, task) is held in locals
 * of launch, so concurrent launches share only the injected services.
 */
@Service
public class JobLauncherService {

    private static final Log LOG = LogFactory.getLog(JobLauncherService.class);

    /**
     * Jar file names searched for in the log-collector directory. The TestNG jar goes on the Ant
     * -lib path, the Maven additional test classpath or the exec classpath. The JUnit jar is
     * always loaded as a -javaagent. The Cucumber jar goes on -lib for Ant, becomes a javaagent in
     * Maven's argLine, and joins the classpath for exec.
     */
    private static final String TESTNG_LOG_COLLECTOR_NAME = "testng-plugin-log-collector.jar";
    private static final String CUCUMBER_LOG_COLLECTOR_NAME = "cucumber-plugin-log-collector.jar";
    private static final String JUNIT_LOG_COLLECTOR_NAME = "junit-javaagent.jar";

    /**
     * Created inside the agent's test directory, so two agents that point at the same directory
     * also wait for each other.
     */
    public static final String JOB_LAUNCHER_SERVICE_LOCK = ".job-launcher.lock";

    /**
     * Not used here directly; it is handed to TestWork.doWork along with the manipulator and
     * context.
     */
    @Autowired
    private TaskExtension taskExtension;

    /** Service class that manipulates with automation service. */
    @Autowired
    private QAutomationArtifactManipulator manipulator;

    /**
     * Holds the job state changes made during launch: waiting, running, log path and done.
     */
    @Autowired
    private JobService jobService;

    /**
     * Gives the agent settings and the job plan for a job identifier.
     */
    @Autowired
    private AgentService agentService;

    /**
     * Picks the Builder that will run the Task produced by toTask.
     */
    @Autowired
    private BuilderFactory builderFactory;

    /**
     * Saves logs that plugins collect after the run, then submits all logs of a job.
     */
    @Autowired
    private TestLogService testLogService;

    /**
     * Gives the user directory and the relative log-collector directory used to find the collector
     * jars, and is passed to TestWork.
     */
    @Autowired
    private SystemEnvironment systemEnvironment;

    /**
     * For plugin frameworks, builds the command, collects test logs afterward and cleans up the
     * environment.
     */
    @Autowired
    private AutomationTestingManagementExtension automationTestingManagementExtension;

    /**
     * Asked only whether a plugin already collects logs in real time, which decides if logs are
     * collected again after the run.
     */
    @Autowired
    private AutomationTestingManagementPluginRegistry automationTestingManagementPluginRegistry;

    /** This class repository stores run test status. */
    @Autowired
    private TestStatusInMemoryRepository testStatusInMemoryRepository;

    /**
     * Runs the given job on its agent.
     *
     * @param jobIdentifier identifier of the job
     */
    @Transactional(rollbackFor = ServiceException.class)
    public void launch(JobIdentifier jobIdentifier) throws ServiceException {
        // Declared outside the try so the finally block can see them. A null hook later means this
        // launch never got the lock.
        Lockfile lock = null;
        Thread shutdownHook = null;
        // The agent is loaded before locking because the lock path is built from its test
        // directory.
        Agent agent = agentService.getAgent(jobIdentifier.getAgentId());
        // The guard avoids the String.format cost when debug logging is off.
        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("Trying to running to job: %s with information: %s", jobIdentifier, agent));
        }
        // Lockfile itself is not shown here. Only tryLock and delete are used on it.
        lock = new Lockfile(new File(agent.getTestDirectory(), JOB_LAUNCHER_SERVICE_LOCK));
        // A fresh context per launch. The Cucumber and JUnit Ant builders add ANT_OPTS to it,
        // plugin responses add their environment variables, and cleanup reads LOG_PATH and all
        // properties from it.
        EnvironmentVariableContext context = new EnvironmentVariableContext();
        try {

            try {
                // When the lock is busy, the job is marked waiting and no further state change
                // happens in this call. The hook stays null, so cleanupEnvironment is skipped.
                if (!lock.tryLock()) {
                    // markWaiting leaves the job for another attempt once the current holder
                    // finishes.
                    jobService.markWaiting(jobIdentifier);
                    return;
                }
            } catch (Exception e) {
                // A failure while locking is only logged. The job's state is left as it was, and
                // the method returns through the finally block.
                LOG.warn("Could not acquired a lock file, please see log for more details", e);
                return;
            }

            // register a thread to cleanup lock file if case application
            // crash/shutdown killed.
            // in this case, lock file won't be leaked
            shutdownHook = registerShutdownHook(lock);

            // Build command line based on agent information
            JobPlan jobPlan = agentService.loadJobPlan(jobIdentifier);

            // Here, to construct command line
            final Task task = toTask(agent, jobIdentifier, context);

            // The guard avoids formatting the task's text when debug logging is off.
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("Preparing to running task: %s", task));
            }

            // Runs after toTask, so any future preparation here would see what the builders
            // already put into context.
            prepareEnvironment(jobIdentifier, agent, context);

            // The job is marked RUNNING only after the task is built, so a failure in toTask sends
            // the job from SCHEDULED to FAILED, locally and on the server, without passing through
            // RUNNING.
            jobService.markRunning(jobIdentifier);

            // The factory chooses by the built task and the agent, for example an AntTask,
            // MavenTask or ExecTask.
            Builder builder = builderFactory.builderFor(task, agent);

            // The plan is paired with this single builder and rooted at the agent's test
            // directory.
            TestAssignment assignment = TestAssignment.create(jobPlan, Arrays.asList(builder), new File(agent.getTestDirectory()));

            // The log path is set after the job is marked running and before any test output is
            // produced.
            jobService.updateLogPath(jobIdentifier);

            // The tests run here, with the same context the task builders filled. The job's result
            // is recorded in testStatusInMemoryRepository under jobIdentifier, and launch reads it
            // back below.
            new TestWork(systemEnvironment, assignment, testStatusInMemoryRepository).doWork(manipulator, context, taskExtension);

            // A DataAccessException or AuthClientException from log handling becomes a
            // ServiceException. The catch below then ends the job as FAILED.
            collectAndReportLogToService(jobIdentifier, agent);

            // unregisterJob both removes the job's in-memory status and returns its result. Any
            // result other than COMPLETED, null included, is stored as FAILED.
            if (JobResult.COMPLETED == testStatusInMemoryRepository.unregisterJob(jobIdentifier)) {
                jobService.markDone(jobIdentifier, JobState.COMPLETED);
            } else {
                jobService.markDone(jobIdentifier, JobState.FAILED);
            }

        } catch (Exception exception) {
            // Every exception from the task build onward ends here, including the
            // CommandLineException raised for plugin errors. The job is marked FAILED rather than
            // the exception being rethrown.
            LOG.error("Launch encountered an unknown exception.", exception);
            jobService.markDone(jobIdentifier, JobState.FAILED);
        } finally {
            // Only a launch that took the lock (and so registered the hook) cleans up; one that
            // found the lock held leaves the holder's environment alone.
            if (shutdownHook != null) {
                // This runs after a success or a failure, so the LOG_PATH directory and plugin
                // cleanup happen even when the tests threw.
                cleanupEnvironment(jobIdentifier, agent, context);
            }

            // finally, removes shutdown hook if case it was added.
            removeShutdownHook(shutdownHook);

            // release lock
            if (lock != null) {
                // lock is always non-null at this point, since it is assigned before the try.
                lock.delete();
            }
        }
    }

    /**
     * Creates a Task according to agent information.
     *
     * Integrates with plugin modules , for extendable automation plugin
     *
     * Otherwise supports Ant, Maven and command line tasks
     *
     * @param agent agent for which to create task
     * @return the task to run for the agent
     */
    public Task toTask(Agent agent, JobIdentifier jobIdentifier, final EnvironmentVariableContext context) {
        // The plugin id decides which path is taken: a registered testing plugin builds its own
        // command, and every other id falls back to the agent's execution mode.
        String pluginId = agent.getFramework().getPluginId();
        if (automationTestingManagementExtension.isAutomationTestingPlugin(pluginId)) {
            // The request carries the job detail, execution mode and test script, so the plugin
            // can build its command from them.
            BuildCommandRequest request = buildCommandRequest(jobIdentifier, agent);
            // An error in the plugin's response is thrown from the overload below, before the job
            // is marked running.
            return toTask(pluginId, automationTestingManagementExtension.buildCommand(pluginId, request), context);
        } else {
            // default handling for all custom commands
            ExecutionMode executionMode = agent.getExecutionMode();

            // Dispatch is by mode id. Any id other than the Ant or Maven one is cast to
            // CommandLineExecutionMode and handled as exec.
            switch (executionMode.getId()) {
            case AntExecutionMode.ID:
                // Ant
                return createAntTask((AntExecutionMode) executionMode, agent, context);
            case MavenExecutionMode.ID:
                // Maven
                return createMavenTask((MavenExecutionMode) executionMode, agent);
            default:
                return createExecTask((CommandLineExecutionMode) executionMode, agent, jobIdentifier, context);
            }
        }
    }

    /**
     * Loads the job detail from the database each time it is called, so launch and
     * cleanupEnvironment each send a freshly loaded detail to the plugin.
     */
    private BuildCommandRequest buildCommandRequest(JobIdentifier jobIdentifier, Agent agent) {
        JobDetail jobDetail = jobService.findJobDetailById(jobIdentifier.getJobDetailId());
        return new BuildCommandRequest().withExecutionMode(agent.getExecutionMode()).withJobDetail(jobDetail)
                .withTestScript(buildTestScriptFrom(agent));
    }

    /**
     * Copies the agent's directory, include and exclude patterns, library directory and
     * jar-scanning flag into the TestScript given to plugins.
     */
    private TestScript buildTestScriptFrom(Agent agent) {
        return new TestScript().withTestDirectory(agent.getTestDirectory()).withIncludePattern(agent.getIncludePattern())
                .withExcludePattern(agent.getExcludePattern()).withLibraryDirectory(agent.getLibraryDirectory())
                .withScanLibrary(agent.getScanJar());
    }

    /**
     * A null agent or framework makes this a no-op, so log submission can still go ahead.
     */
    private void collectLogsOfPlugin(Agent agent) {
        if (agent == null || agent.getFramework() == null) {
            return;
        }
        String pluginId = agent.getFramework().getPluginId();
        if (automationTestingManagementExtension.isAutomationTestingPlugin(pluginId)) {
            // by default, plugins will collect logs real-time.
            // in some case, logs can not be collected real-time.
            // so we need to check if that is possible. when possible for real-time collect. in this case,
            // we don't need to process the real-time again
            if (!automationTestingManagementPluginRegistry.supportsRealtimeTestlogCollecting(pluginId)) {
                // A null or empty list returns early with nothing saved.
                List<TestLog> testLogs = automationTestingManagementExtension.collectTestLogs(pluginId, buildTestScriptFrom(agent));
                if (testLogs == null || testLogs.isEmpty()) {
                    return;
                }
                for (TestLog testLog : testLogs) {
                    // Saved one by one here; the later submitLogs call in
                    // collectAndReportLogToService sends them for the job.
                    testLogService.saveTestLog(testLog);
                }
            }
        }
    }

    /**
     * Turns a plugin's CommandResponse into a Task and copies its environment variables into the
     * shared context.
     */
    private Task toTask(String pluginId, CommandResponse commandResponse, EnvironmentVariableContext context) {
        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("Received command response: [ %s ] from plugin: [ %s ]", commandResponse.toString(), pluginId));
        }

        // All error messages are joined with ", " into one CommandLineException, which launch
        // catches and records as FAILED.
        if (commandResponse.hasError()) {
            // throw exception
            throw new CommandLineException(Lists.join(commandResponse.getErrors(), ", "));
        }

        // Each variable is stored into the shared context, so both the test process and the
        // plugin's later cleanup receive it.
        Map<String, String> environmentVariables = commandResponse.getTaskEnvironmentVariables();
        if (environmentVariables != null && environmentVariables.size() > 0) {
            for (Map.Entry<String, String> entry : environmentVariables.entrySet()) {
                context.withProperty(entry.getKey(), entry.getValue());
            }
        }
        // Missing attributes, or a null or empty map, leave buildFile and target null, and the
        // defaults below are used.
        Map<String, String> attributes = commandResponse.getTaskAttributes();
        String buildFile = null;
        String target = null;
        if (attributes != null && attributes.size() > 0) {
            buildFile = attributes.get("build_file");
            target = attributes.get("target");
        }
        // Example: task "ant" with no attributes gives build file build.xml and target test. Task
        // "maven" with build_file "sub/pom.xml" keeps that file and uses target test.
        switch (commandResponse.getTask()) {
        case "ant":
            return new AntTask().withCommand(commandResponse.getCommand()).withCustomArgs(commandResponse.getOption())
                    .withWorkingDirectory(commandResponse.getWorkingDirectory())
                    .withBuildFile(StringUtils.isEmpty(buildFile) ? "build.xml" : buildFile)
                    .withTarget(StringUtils.isEmpty(target) ? "test" : target);
        case "maven":
            return new MavenTask().withCommand(commandResponse.getCommand()).withCustomArgs(commandResponse.getOption())
                    .withWorkingDirectory(commandResponse.getWorkingDirectory())
                    .withBuildFile(StringUtils.isEmpty(buildFile) ? "pom.xml" : buildFile)
                    .withTarget(StringUtils.isEmpty(target) ? "test" : target);
        // "exec" and any task name not matched above produce an ExecTask from the command, option
        // and working directory.
        case "exec":
        default:
            return new ExecTask(commandResponse.getCommand(), commandResponse.getOption(), commandResponse.getWorkingDirectory());
        }
    }

    /**
     * Points the Ant task at an executable under <antHome>/bin. On Windows it tries ant.bat, then
     * ant.cmd, then ant; elsewhere it tries only ant. Each candidate must exist and be executable.
     */
    private AntTask createAntTaskWithHome(AntTask task, String antHome) {
        // An empty home, a missing bin directory or no usable file returns the task without
        // setting a command.
        if (StringUtils.isNotEmpty(antHome)) {
            File binDirectory = new File(antHome, "bin");
            if (binDirectory.exists()) {

                // Example: home C:\ant whose bin holds only an executable ant.cmd gives the
                // command C:\ant\bin\ant.cmd.
                if (Systems.isWindows()) {
                    File file = new File(binDirectory, "ant.bat");
                    if (file.exists() && file.canExecute()) {
                        return task.withCommand(file.getAbsolutePath());
                    }

                    file = new File(binDirectory, "ant.cmd");
                    if (file.exists() && file.canExecute()) {
                        return task.withCommand(file.getAbsolutePath());
                    }
                }

                File file = new File(binDirectory, "ant");
                if (file.exists() && file.canExecute()) {
                    return task.withCommand(file.getAbsolutePath());
                }
            }
        }
        return task;
    }

    /**
     * The three known plugin ids get a log collector wired in. Any other id uses the mode's
     * options unchanged.
     */
    private AntTask createAntTask(AntExecutionMode executionMode, Agent agent, final EnvironmentVariableContext context) {
        String pluginId = agent.getFramework().getPluginId();
        if ("testng-plugin".equals(pluginId)) {
            return createTestNgAntTask(executionMode, agent, context);
        } else if ("junit-plugin".equals(pluginId)) {
            return createJUnitAntTask(executionMode, agent, context);
        } else if ("cucumber-plugin".equals(pluginId)) {
            return createCucumberAntTask(executionMode, agent, context);
        } else {
            // default handling for all custom commands
            AntTask task = new AntTask();
            task
                    .withBuildFile(executionMode.getBuildFile())
                    .withTarget(executionMode.getTarget())
                    .withWorkingDirectory(agent.getTestDirectory())
                    .withCustomArgs(executionMode.getOption());

            return createAntTaskWithHome(task, executionMode.getHome());
        }
    }

    /**
     * Adds the TestNG collector jar to Ant's -lib path. It also adds -Dbuild.sysclasspath=first,
     * unless the user's options already set build.sysclasspath.
     */
    private AntTask createTestNgAntTask(AntExecutionMode executionMode, Agent agent, final EnvironmentVariableContext context) {
        // If the jar is missing, libPath is "" and the argument becomes -lib "".
        String libPath = this.getLogCollectorLibPath(TESTNG_LOG_COLLECTOR_NAME);
        String antArgs = executionMode.getOption();
        if (antArgs == null) {
            antArgs = "";
        }
        // Example: option "-v" becomes -v -lib "<dir>/testng-plugin-log-collector.jar"
        // -Dbuild.sysclasspath=first.
        antArgs += " -lib \"" + libPath + "\"";
        // The check matches anywhere in the option text, so any user value of build.sysclasspath
        // is kept.
        if (antArgs.indexOf("-Dbuild.sysclasspath") == -1) {
            antArgs += " -Dbuild.sysclasspath=first";
        }
        AntTask task = new AntTask();
        task
                .withBuildFile(executionMode.getBuildFile())
                .withTarget(executionMode.getTarget())
                .withWorkingDirectory(agent.getTestDirectory())
                .withCustomArgs(antArgs);

        return createAntTaskWithHome(task, executionMode.getHome());
    }

    /**
     * Puts a cucumber.options system property naming the LogCollector plugin into ANT_OPTS, and
     * puts the Cucumber collector jar on Ant's -lib path.
     */
    private AntTask createCucumberAntTask(AntExecutionMode executionMode, Agent agent, final EnvironmentVariableContext context) {
        String libPath = this.getLogCollectorLibPath(CUCUMBER_LOG_COLLECTOR_NAME);
        // register the Cucumber log collector plugin through ANT_OPTS
        String javaOpt = context.getProperty("ANT_OPTS");
        // An ANT_OPTS value already in the context, for example one added earlier in this launch,
        // is kept and extended after a space.
        if (javaOpt == null) {
            javaOpt = "";
        }
        javaOpt += " " + "-Dcucumber.options=\"--plugin com.evlerix.qtest.automation.plugin.cucumber.core.LogCollector\"";

        // ANT_OPTS is carried to the process through the shared context, not through the Ant
        // arguments.
        context.withProperty("ANT_OPTS", javaOpt);

        String antArgs = executionMode.getOption();
        if (antArgs == null) {
            antArgs = "";
        }
        antArgs += " -lib \"" + libPath + "\"";
        if (antArgs.indexOf("-Dbuild.sysclasspath") == -1) {
            antArgs += " -Dbuild.sysclasspath=first";
        }
        AntTask task = new AntTask();
        task
                .withBuildFile(executionMode.getBuildFile())
                .withTarget(executionMode.getTarget())
                .withWorkingDirectory(agent.getTestDirectory())
                .withCustomArgs(antArgs);
        return createAntTaskWithHome(task, executionMode.getHome());
    }

    /**
     * For JUnit, only ANT_OPTS changes, gaining -javaagent:"<jar>". The user's Ant options are
     * passed on unchanged.
     */
    private AntTask createJUnitAntTask(AntExecutionMode executionMode, Agent agent, final EnvironmentVariableContext context) {
        String libPath = this.getLogCollectorLibPath(JUNIT_LOG_COLLECTOR_NAME);

        // when running JUnit in mode framework, we expect JUnit log collector is an agent JAR that be included to JVM
        // by ANT_OPTS: -javaagent:"<path to agent-jar>"
        String javaAgentOpt = "-javaagent:\"" + libPath + "\"";
        String javaOpt = context.getProperty("ANT_OPTS");
        if (javaOpt == null) {
            javaOpt = "";
        }
        // The agent option goes after any ANT_OPTS already in the context, separated by a space.
        javaOpt += " " + javaAgentOpt;

        context.withProperty("ANT_OPTS", javaOpt);
        AntTask task = new AntTask();
        task
                .withBuildFile(executionMode.getBuildFile())
                .withTarget(executionMode.getTarget())
                .withWorkingDirectory(agent.getTestDirectory())
                .withCustomArgs(executionMode.getOption());

        return createAntTaskWithHome(task, executionMode.getHome());
    }

    /**
     * Same lookup as the Ant version, using mvn.bat, then mvn.cmd (Windows only), then mvn under
     * <mavenHome>/bin.
     */
    private MavenTask createMavenTaskWithHome(MavenTask task, String mavenHome) {
        if (StringUtils.isNotEmpty(mavenHome)) {
            File binDirectory = new File(mavenHome, "bin");
            if (binDirectory.exists()) {

                if (Systems.isWindows()) {
                    File file = new File(binDirectory, "mvn.bat");
                    if (file.exists() && file.canExecute()) {
                        return task.withCommand(file.getAbsolutePath());
                    }

                    file = new File(binDirectory, "mvn.cmd");
                    if (file.exists() && file.canExecute()) {
                        return task.withCommand(file.getAbsolutePath());
                    }
                }

                File file = new File(binDirectory, "mvn");
                if (file.exists() && file.canExecute()) {
                    return task.withCommand(file.getAbsolutePath());
                }
            }
        }
        return task;
    }

    /**
     * Dispatches by plugin id in the same way as createAntTask. The default branch passes the pom
     * file, goal and options through unchanged.
     */
    private MavenTask createMavenTask(MavenExecutionMode executionMode, Agent agent) {
        String pluginId = agent.getFramework().getPluginId();
        if ("testng-plugin".equals(pluginId)) {
            return createTestNgMavenTask(executionMode, agent);
        } else if ("junit-plugin".equals(pluginId)) {
            return createJUnitMavenTask(executionMode, agent);
        } else if ("cucumber-plugin".equals(pluginId)) {
            return createCucumberMavenTask(executionMode, agent);
        } else {
            // default handling for all custom commands
            MavenTask task = new MavenTask();
            task
                    .withBuildFile(executionMode.getPomFile())
                    .withWorkingDirectory(agent.getTestDirectory())
                    .withTarget(executionMode.getGoal())
                    .withCustomArgs(executionMode.getOption());

            return createMavenTaskWithHome(task, executionMode.getHome());
        }
    }

    /**
     * Makes the Maven run go on after test failures (-fn) and puts the TestNG collector jar on the
     * test classpath through maven.test.additionalClasspath.
     */
    private MavenTask createTestNgMavenTask(MavenExecutionMode executionMode, Agent agent) {
        String libPath = this.getLogCollectorLibPath(TESTNG_LOG_COLLECTOR_NAME);

        String mavenArgs = executionMode.getOption();
        // A null or empty option becomes: -fn -Dmaven.test.additionalClasspath="<jar>".
        if (StringUtils.isEmpty(mavenArgs)) {
            // create new maven args with fail-never mode and the log collector classpath
            mavenArgs = "-fn -Dmaven.test.additionalClasspath=\"" + libPath + "\"";
        } else {
            // in supply mode, we append "-fn" to user command in order to the job does not fail in case some tests
            // are failed
            if (mavenArgs.indexOf("-fn") == -1) {
                mavenArgs += " -fn";
            }

            // When the user already sets the property, the options are split into tokens and the
            // jar is put in front of the existing value. All other tokens are left unchanged.
            int index = mavenArgs.indexOf("-Dmaven.test.additionalClasspath");
            if (index >= 0) {
                // continue append to classpath
                List<String> arguments = new LinkedList<String>();
                for (String arg : CommandLine.translateCommandLine(mavenArgs)) {
                    if (arg.startsWith("-Dmaven.test.additionalClasspath")) {
                        // append new path to exist one
                        index = arg.indexOf("=") + 1;
                        // Example on Linux: -Dmaven.test.additionalClasspath=/a.jar becomes
                        // -Dmaven.test.additionalClasspath=<jar>:/a.jar. Windows uses ';' as the
                        // separator.
                        arg = arg.substring(0, index) + libPath
                                + (Systems.isWindows() ? ";" : ":") + arg.substring(index);
                    }
                    arguments.add(arg);
                }
                // The tokens are joined back into one string, with the true flag passed to
                // CommandLine.toString.
                mavenArgs = CommandLine.toString(arguments.toArray(new String[arguments.size()]), true);
            } else {
                // put into an end of string
                mavenArgs += " -Dmaven.test.additionalClasspath=\"" + libPath + "\"";
            }
        }

        MavenTask task = new MavenTask();
        task
                .withBuildFile(executionMode.getPomFile())
                .withTarget(executionMode.getGoal())
                .withWorkingDirectory(agent.getTestDirectory())
                .withCustomArgs(mavenArgs);

        return createMavenTaskWithHome(task, executionMode.getHome());
    }

    /**
     * Makes Surefire's argLine load the Cucumber collector jar as a java agent, and adds a
     * cucumber.options property naming the LogCollector plugin.
     */
    private MavenTask createCucumberMavenTask(MavenExecutionMode executionMode, Agent agent) {
        String libPath = this.getLogCollectorLibPath(CUCUMBER_LOG_COLLECTOR_NAME);

        String mavenArgs = executionMode.getOption();
        if (StringUtils.isEmpty(mavenArgs)) {
            // create new maven args with the log collector java agent and plugin
            mavenArgs = "-DargLine=\"-javaagent:'" + libPath + "'\"";
            mavenArgs += " -Dcucumber.options=\"--plugin com.evlerix.qtest.automation.plugin.cucumber.core.LogCollector\"";
        } else {
            // Any text containing -DargLine triggers the token path. Only a token that starts with
            // -DargLine is rewritten.
            int index = mavenArgs.indexOf("-DargLine");
            if (index >= 0) {
                // continue append to argLine
                List<String> arguments = new LinkedList<String>();
                for (String arg : CommandLine.translateCommandLine(mavenArgs)) {
                    if (arg.startsWith("-DargLine")) {
                        // prepend the java agent to the existing value
                        index = arg.indexOf("=") + 1;
                        // Example: -DargLine=-Xmx512m becomes -DargLine=-javaagent:'<jar>'
                        // -Xmx512m, so the agent comes first and the user's flags stay.
                        arg = arg.substring(0, index) + "-javaagent:'" + libPath + "' "
                                + arg.substring(index);
                    }
                    arguments.add(arg);
                }
                mavenArgs = CommandLine.toString(arguments.toArray(new String[arguments.size()]), true);
            } else {
                // put into an end of string
                mavenArgs += " -DargLine=\"-javaagent:'" + libPath + "'\"";
            }
            // When the user gave options, cucumber.options is appended whether or not the options
            // already contain it.
            mavenArgs += " -Dcucumber.options=\"--plugin com.evlerix.qtest.automation.plugin.cucumber.core.LogCollector\"";
        }

        MavenTask task = new MavenTask();
        task
                .withBuildFile(executionMode.getPomFile())
                .withTarget(executionMode.getGoal())
                .withWorkingDirectory(agent.getTestDirectory())
                .withCustomArgs(mavenArgs);

        return createMavenTaskWithHome(task, executionMode.getHome());
    }

    /**
     * Same argLine handling as the Cucumber variant, with the JUnit java-agent jar and no
     * cucumber.options.
     */
    private MavenTask createJUnitMavenTask(MavenExecutionMode executionMode, Agent agent) {
        String libPath = this.getLogCollectorLibPath(JUNIT_LOG_COLLECTOR_NAME);
        String mavenArgs = executionMode.getOption();
        if (StringUtils.isEmpty(mavenArgs)) {
            // create new maven args with the log collector java agent
            mavenArgs = "-DargLine=\"-javaagent:'" + libPath + "'\"";
        } else {
            int index = mavenArgs.indexOf("-DargLine");
            if (index >= 0) {
                // continue append to argLine
                List<String> arguments = new LinkedList<String>();
                for (String arg : CommandLine.translateCommandLine(mavenArgs)) {
                    if (arg.startsWith("-DargLine")) {
                        // prepend the java agent to the existing value
                        index = arg.indexOf("=") + 1;
                        arg = arg.substring(0, index) + "-javaagent:'" + libPath + "' "
                                + arg.substring(index);
                    }
                    arguments.add(arg);
                }
                mavenArgs = CommandLine.toString(arguments.toArray(new String[arguments.size()]), true);
            } else {
                // put into an end of string
                mavenArgs += " -DargLine=\"-javaagent:'" + libPath + "'\"";
            }
        }

        MavenTask task = new MavenTask();
        task
                .withBuildFile(executionMode.getPomFile())
                .withTarget(executionMode.getGoal())
                .withWorkingDirectory(agent.getTestDirectory())
                .withCustomArgs(mavenArgs);

        return createMavenTaskWithHome(task, executionMode.getHome());
    }

    private ExecTask createExecTask(CommandLineExecutionMode executionMode, final Agent agent, JobIdentifier jobIdentifier,
            final EnvironmentVariableContext context) {
        // Builds the classpath from the agent's library directories, then appends "." for the test
        // directory itself. Which framework-specific builder runs is chosen from the plugin id.
        final String pluginId = agent.getFramework().getPluginId();

        List<String> classPath = this.buildCommandLineClassPath(agent);
        // Mainly, we support the case of automation framework when running as single unit test file,
        // not in any specifically framework such as TestNG, JUnit so on. 
        // In this case, user command may refer to all files in current folder, not the sub-folder of currently folder
        // So by default, we put the '.' pattern, it is current directory itself
        classPath.add(".");
        
        if ("testng-plugin".equals(pluginId)) {
            // when running TestNG with mode 'exec', we have to include the log collector into the classpath
            String libPath = this.getLogCollectorLibPath(TESTNG_LOG_COLLECTOR_NAME);
            // For TestNG, the collector jar is added to the classpath, after "." and the library
            // entries.
            classPath.add(libPath);

            return createTestNgExecTask(executionMode, agent.getTestDirectory(), classPath);
        } else if ("junit-plugin".equals(pluginId)) {
            // The template holds the test class names taken from the job's materials. It is set on
            // the mode only for the call below, which reads it through getTemplate, and then
            // cleared so the agent's mode keeps no job-specific template.
            executionMode.setTemplate(generateJunitTemplate(jobIdentifier));
            ExecTask task = createJUnitExecTask(executionMode, agent.getTestDirectory(), classPath);
            executionMode.setTemplate(null);
            return task;
        } else if ("cucumber-plugin".equals(pluginId)) {
            // when running Cucumber with mode 'exec', we have to include the log collector into the classpath
            String libPath = this.getLogCollectorLibPath(CUCUMBER_LOG_COLLECTOR_NAME);
            // For Cucumber, the collector jar joins the classpath, and the plugin option is set in
            // the context by createCucumberExecTask.
            classPath.add(libPath);
            return createCucumberExecTask(executionMode, agent.getTestDirectory(), classPath, context);
        } else {
            // default handling for all custom commands
            return new ExecTask(executionMode.getCommand(), executionMode.getOption(), agent.getTestDirectory());
        }
    }

    /**
     * Builds a space-separated list of test class names from the job's automation materials. Any
     * exception, for example a failed lookup, is logged and gives "".
     */
    private String generateJunitTemplate(JobIdentifier jobIdentifier) {
        try {
            JobDetail jobDetail = jobService.findJobDetailById(jobIdentifier.getJobDetailId());
            // automationContent may contains comment text, trim it
            return new Function<JobDetail, String>() {
                public String apply(JobDetail result) {
                    List<AutomationMaterial> materials = result.getMaterials();

                    List<String> classNames = new LinkedList<String>();
                    int index;
                    for (AutomationMaterial elem : materials) {
                        String text = elem.getAutomationContent();

                        // Text from the first '#' on is cut off, but only when '#' is not the
                        // first character.
                        index = text.indexOf("#");
                        if (index > 0) {
                            text = text.substring(0, index);
                        }

                        // Empty names and repeats are skipped, and first-seen order is kept.
                        // Example: com.a.FooTest#one, com.a.FooTest#two and com.b.BarTest give
                        // "com.a.FooTest com.b.BarTest".
                        if (!StringUtils.isEmpty(text) && !classNames.contains(text)) {
                            classNames.add(text);
                        }
                    }
                    return Lists.join(classNames, " ");
                }
            }.apply(jobDetail);
        } catch (Exception e) {
            LOG.warn("Error when generating Junit template of job: " + jobIdentifier.asUrn() + ", message: " + e.getMessage());
            return "";
        }
    }

    /**
     * When agent runs by command line, builds the class path from the library directories specified in the Agent
     * configuration. Each entry may be a file or a directory, given as an absolute path or relative to the test
     * directory.
     */
    private List<String> buildCommandLineClassPath(Agent agent) {

        // Relative library entries are resolved against this folder when they do not exist as
        // given.
        File testFolder = new File(agent.getTestDirectory());

        String libraries = agent.getLibraryDirectory();

        // A null or blank setting gives an empty list. Callers still add "." and maybe a collector
        // jar to that list.
        libraries = (libraries == null) ? "" : libraries.trim();
        if ("".equals(libraries)) {
            // agent does not specify library directories. so we provide blank class path
            return new LinkedList<String>();
        }

        // The list is a new LinkedList, and callers add entries to it.
        List<String> classPaths = new LinkedList<String>();
        File file;
        // Only the whole setting is trimmed, so spaces next to the commas stay part of each
        // segment.
        for (String segment : libraries.split(",")) {
            // First tried as given: absolute, or relative to the agent process's working
            // directory.
            file = new File(segment);

            // path can be relative path or absolute path
            if (!file.exists()) {
                file = new File(testFolder, segment);
            }

            // Segments that exist in neither place are skipped without any message.
            if (file.exists()) {
                if (file.isDirectory()) {
                    // included dependency jar files and all others class path beneath a directory.
                    buildDirectoryClassPath(file, classPaths);
                } else {
                    // just add an one
                    classPaths.add(file.getAbsolutePath());
                }
            }
        }

        return classPaths;
    }

    /**
     * copy given directory as a class path. use Jar naming conventions that mean include all files beneath given directory
     */
    private void buildDirectoryClassPath(File directory, List<String> classPaths) {
        classPaths.add(directory.getAbsolutePath() + File.separator + "*");
        for (File file : directory.listFiles()) {
            if (file.isDirectory()) {
                buildDirectoryClassPath(file, classPaths);
            }
        }
    }

    /**
     * Returns the arguments in this order: one -classpath option holding the agent entries
     * followed by the user's own entries, then additionalArgs, then the user's remaining tokens.
     * classPaths is changed in place.
     */
    private Arguments mergeWithAdditionalCommandOptions(List<String> classPaths, String customArgs, String... additionalArgs) {
        Arguments arguments = new Arguments();
        if (customArgs == null) {
            customArgs = "";
        }
        // Tokenized into a mutable list so the user's classpath option and value can be removed.
        List<String> userArgs = new ArrayList<String>(Arrays.asList(CommandLine.translateCommandLine(customArgs)));

        // This text test ignores case and matches inside other words. The token lookup below needs
        // an exact "-cp" or "-classpath" token followed by a value.
        if (customArgs.toLowerCase().indexOf("-cp") >= 0 || customArgs.toLowerCase().indexOf("-classpath") >= 0) {
            // custom argument have classpath information
            String userClassPath;
            String[] userClassPathElements;
            // remove user classpath from {@link arguments}
            int classpathIndex = userArgs.indexOf("-cp");
            if (classpathIndex == -1) {
                classpathIndex = userArgs.indexOf("-classpath");
            }
            // the text may only contain "-cp" as part of another argument
            if (classpathIndex >= 0 && classpathIndex + 1 < userArgs.size()) {
                userClassPath = userArgs.get(classpathIndex + 1);
                // The value is split on the platform separator (';' on Windows, ':' elsewhere).
                // Each element is quoted and added after the agent's entries.
                if (Systems.isWindows() && userClassPath.indexOf(";") >= 0) {
                    // the value is separated by semi-colon
                    userClassPathElements = userClassPath.split(";");
                } else if (!Systems.isWindows() && userClassPath.indexOf(":") >= 0) {
                    userClassPathElements = userClassPath.split(":");
                } else {
                    userClassPathElements = new String[] { userClassPath };
                }

                for (String elem : userClassPathElements) {
                    classPaths.add(CommandLine.quoteArgument(elem));
                }

                // remove both classpath option and classpath value
                userArgs.remove(classpathIndex);
                userArgs.remove(classpathIndex);
            }
        }

        // When nothing is on the classpath, no -classpath option is written.
        if (!classPaths.isEmpty()) {
            arguments.add(new Argument("-classpath"));
            arguments.add(new Argument(Lists.join(classPaths, Systems.isWindows() ? ";" : ":")));
        }

        if (additionalArgs.length > 0) {
            for (String arg : additionalArgs) {
                arguments.add(new Argument(arg));
            }
        }

        if (!userArgs.isEmpty()) {
            for (String arg : userArgs) {
                arguments.add(new Argument(arg));
            }
        }
        return arguments;
    }

    /**
     * The arguments are just the merged classpath and the user's options; the user's command
     * supplies the main class. The collector plugin is named through a cucumber.options entry in
     * the shared context.
     */
    private ExecTask createCucumberExecTask(CommandLineExecutionMode executionMode, String workingDirectory, List<String> classPaths,
            EnvironmentVariableContext context) {
        Arguments arguments = this.mergeWithAdditionalCommandOptions(classPaths, executionMode.getOption());

        context.withProperty("cucumber.options", "--plugin com.evlerix.qtest.automation.plugin.cucumber.core.LogCollector");
        return new ExecTask(executionMode.getCommand(), arguments, workingDirectory);
    }

    /**
     * Makes the command end with org.testng.TestNG followed by the template, and keeps the user's
     * options that come before that class.
     */
    private ExecTask createTestNgExecTask(CommandLineExecutionMode executionMode, String workingDirectory, List<String> classPaths) {
        String template = executionMode.getTemplate();
        String customArgs = StringUtils.defaultString(executionMode.getOption());
        int index = customArgs.indexOf("org.testng.TestNG");

        boolean appended = false;
        // Everything from the user's org.testng.TestNG onward is dropped, and the class and
        // template are written again at the end.
        if (index >= 0) {
            // remove user custom class name
            customArgs = customArgs.substring(0, index);
        } else {
            // If the class name is absent but the template text appears, that text is cut out.
            // appended then stops the class name being added, so only the template moves to the
            // end.
            index = customArgs.indexOf(template);
            if (index >= 0) {
                appended = true;
                customArgs = customArgs.substring(0, index) + customArgs.substring(index + template.length());
            }
        }

        // Example: options "-Xmx1g org.testng.TestNG suite.xml" give -classpath <entries> -Xmx1g
        // org.testng.TestNG <template>.
        Arguments arguments = this.mergeWithAdditionalCommandOptions(classPaths, customArgs);
        if (!appended) {
            arguments.add(new Argument("org.testng.TestNG"));
        }

        arguments.add(new Argument(template));

        return new ExecTask(executionMode.getCommand(), arguments, workingDirectory);
    }

    /**
     * Builds the line -classpath <entries> -javaagent:<jar> <user options>
     * org.junit.runner.JUnitCore <class names>. Everything the user wrote from JUnitCore onward is
     * replaced.
     */
    private ExecTask createJUnitExecTask(CommandLineExecutionMode executionMode, String workingDirectory, List<String> classPaths) {
        String template = executionMode.getTemplate();
        String customArgs = StringUtils.defaultString(executionMode.getOption());
        // do not let user removing classes from script modification
        int index = customArgs.indexOf("org.junit.runner.JUnitCore");
        if (index >= 0) {
            // remove user custom class name
            customArgs = customArgs.substring(0, index);
        }
        String libPath = this.getLogCollectorLibPath(JUNIT_LOG_COLLECTOR_NAME);
        // The java agent is passed as an additional argument, so it comes after the classpath and
        // before the user's remaining options.
        Arguments arguments = this.mergeWithAdditionalCommandOptions(classPaths, customArgs, "-javaagent:" + libPath);

        // Note order: org.junit.runner.JUnitCore {file paths}
        arguments.add(new Argument("org.junit.runner.JUnitCore"));
        // Each space-separated class name from generateJunitTemplate becomes its own argument.
        for (String elem : template.split(" ")) {
            arguments.add(new Argument(elem));
        }

        return new ExecTask(executionMode.getCommand(), arguments, workingDirectory);
    }

    /**
     * Runs after the tests. It first saves logs a plugin could not collect in real time, then
     * submits all of the job's logs.
     */
    private void collectAndReportLogToService(JobIdentifier identifier, Agent agent) throws ServiceException {
        try {
            // by default, plugins will collect logs real-time.
            // in some case, logs can not be collected real-time.
            // so we need to check if that is possible. when possible for real-time collect. in this case,
            // we don't need to process the real-time again
            this.collectLogsOfPlugin(agent);
            testLogService.submitLogs(identifier);
        } catch (DataAccessException e) {
            throw new ServiceException("An error occurs during reading data from database", e);
        } catch (AuthClientException e) {
            throw new ServiceException("Could not submit the automation test log to qTest service", e);
        }
    }

    private String getLogCollectorLibPath(String fileName) {
        // The jar is looked for under <userDirectory>/<logCollectorLibPath>.
        File file = new File(systemEnvironment.getUserDirectory(), systemEnvironment.getLogCollectorLibPath().getPath());
        File jarFile = new File(file, fileName);
        if (jarFile.exists()) {
            // reassign to log collector path
            return jarFile.getAbsolutePath();
        }
        // A missing jar gives "", and callers use that empty string as is in -lib, classpath or
        // -javaagent arguments.
        return "";
    }

    private Thread registerShutdownHook(final Lockfile lock) {
        // Deletes the lock if the JVM shuts down during a launch, so an interrupted run does not
        // keep later launches waiting.
        Thread hook = new Thread() {
            public void run() {
                lock.delete();
            }
        };

        // The hook is removed in launch's finally block. Otherwise every launch would leave a
        // registered hook, holding its Lockfile, until the JVM exits.
        Runtime.getRuntime().addShutdownHook(hook);

        return hook;
    }

    private void removeShutdownHook(Thread hook) {
        if (null != hook) {
            try {
                // Runtime throws IllegalStateException if shutdown is already under way. That case
                // is ignored because the hook will then run and delete the lock anyway.
                Runtime.getRuntime().removeShutdownHook(hook);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Cleanup all resources after agent job is finished
     */
    private void cleanupEnvironment(JobIdentifier identifier, Agent agent, EnvironmentVariableContext context) {
        // remove output log path of job if case having it
        if (null == context) {
            // A null context skips both the log-directory removal and the plugin cleanup.
            return;
        }

        try {
            // LOG_PATH is read from the job's context; when it names an existing directory, that
            // directory is deleted with all of its contents.
            String logDirectory = context.getProperty("LOG_PATH");
            if (StringUtils.isNotEmpty(logDirectory)) {
                File file = new File(logDirectory);
                if (file.exists() && file.isDirectory()) {
                    FileUtils.deleteDirectory(file);
                }
            }
        } catch (Exception exception) {
            // do nothing
            // we cannot let this error affect other steps of the cleanup
        }

        // cleanup agent environment if case it is plugin
        String pluginId = agent.getFramework().getPluginId();
        // Plugins get their own cleanup call with a newly built request and every property in the
        // context. A failure is logged with its message and does not escape to launch.
        if (automationTestingManagementExtension.isAutomationTestingPlugin(pluginId)) {
            try {
                if (LOG.isInfoEnabled()) {
                    LOG.info(String.format("Cleanup enviroment of plugin: %s", pluginId));
                }
                BuildCommandRequest request = buildCommandRequest(identifier, agent);
                automationTestingManagementExtension.cleanupEnvironment(pluginId, request, context.getProperties());

            } catch (Exception e) {
                LOG.warn(String.format("Error occured during cleanup environment of plugin: %s. Message: %s", pluginId,
                        e.getMessage()), e);
            }
        }

    }

    /**
     * Hook for preparing additional environment variables of a job; currently does nothing.
     */
    private void prepareEnvironment(JobIdentifier identifier, Agent agent, EnvironmentVariableContext context) {
    }

}
