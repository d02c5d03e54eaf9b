/*
 * Runs jobs end to end in each execution mode. startServers copies the needed library jars into
 * lib, starts the agent server in its own JVM and registers it with the StandInServer. Each test
 * copies a project from the /jobs resources, compiles its sources against lib, saves an agent,
 * schedules a job on the StandInServer and triggers it through /agent/run. Results are read from
 * the jobs and test logs the StandInServer records and, for the local status, from the agent
 * server's H2 database over TCP. call asserts the request method and a 200 status on every
 * request, and json escapes paths before they go into request bodies.
 */
package com.evlerix.qtest.automation.agent.server.service.job.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evlerix.qtest.automation.agent.server.AgentServerProcess;
import com.evlerix.qtest.stubs.standin.StandInServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.tools.ToolProvider;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs jobs that the stand-in test-management server schedules through the agent server, started in
 * its own JVM as its users start it: the job is fetched by "run now", launched in its agent's
 * execution mode, its tests report through the log collectors, and the results reach the stand-in.
 */
public class JobRunTest {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * The java launcher of the JVM running the tests, used as the Command mode's command.
     */
    private static final String JAVA = new File(System.getProperty("java.home"), "bin/java").getPath();

    @ClassRule
    public static final TemporaryFolder FOLDER = new TemporaryFolder();

    private static final StandInServer STAND_IN = new StandInServer();
    private static long projectId;
    private static AgentServerProcess server;
    /**
     * Holds the copied library jars; compile, createAgent's libraryDirectory and the Ant option
     * all point at it.
     */
    private static File lib;

    @BeforeClass
    public static void startServers() throws Exception {
        STAND_IN.start(0);
        STAND_IN.addUser("admin", "secret");
        projectId = STAND_IN.addProject("Demo");
        lib = FOLDER.newFolder("lib");
        // Each class is located through its code source, and the file holding it is copied into
        // lib: JUnit, Hamcrest, the Cucumber command line and Java glue, Gherkin and Cucumber's
        // XStream.
        for (String type : new String[] {"org.junit.Test", "org.hamcrest.Matcher", "cucumber.api.cli.Main",
                "cucumber.api.java.en.Given", "gherkin.formatter.Formatter", "cucumber.deps.com.thoughtworks.xstream.XStream"}) {
            FileUtils.copyFileToDirectory(new File(Class.forName(type).getProtectionDomain().getCodeSource().getLocation().toURI()), lib);
        }
        server = new AgentServerProcess(FOLDER.newFolder("home"));
        server.start();
        // Registers the host before any test; call fails the class if the reply is not 200.
        call("POST", "/register-host", "{\"url\":\"" + STAND_IN.getUrl()
                + "\",\"username\":\"admin\",\"password\":\"secret\",\"fullName\":\"Admin\",\"hostName\":\"test-host\"}");
    }

    @AfterClass
    public static void stopServers() throws Exception {
        // server stays null if startup failed before it was assigned, and the StandInServer is
        // still stopped.
        if (server != null) {
            server.stop();
        }
        STAND_IN.stop();
    }

    @Test
    public void commandModeJUnitJobReportsEachTestAndFailsWhenATestFails() throws Exception {
        File tests = project("junit");
        // Compiles both classes into the project root, where the Command mode runs them.
        compile(tests, "PassingTest.java", "FailingTest.java");
        Agent agent = createAgent("command-junit", tests, 1, "\"modeId\":0,\"command\":\"" + json(JAVA) + "\",\"modeOption\":null");

        // Contents name a whole class or a Class#method; PassingTest's two methods and
        // FailingTest's two give the console's 4 tests run, and the single failure makes the job
        // FAILED.
        long jobId = runJob(agent, "PassingTest", "FailingTest#dividesWrongly", "FailingTest#subtracts");

        assertJobStatus("FAILED", agent, jobId);
        Map<String, String> logs = testLogStatuses(jobId);
        assertEquals("{FailingTest#dividesWrongly=FAIL, FailingTest#subtracts=PASS, PassingTest=PASS}", logs.toString());
        JsonNode passing = testLog(jobId, "PassingTest");
        assertEquals(2, passing.get("testStepLogs").size());
        assertEquals(2, passing.get("attachments").size());
        String console = console(agent);
        assertTrue(console, console.contains("JUnit version") && console.contains("Tests run: 4,  Failures: 1"));
    }

    @Test
    public void mavenModeJUnitJobCompletes() throws Exception {
        File tests = project("junit");
        Agent agent = createAgent("maven-junit", tests, 1,
                "\"modeId\":2,\"pomFile\":\"pom.xml\",\"goal\":\"test\",\"modeOption\":\"-B -Dtest=PassingTest\"");

        long jobId = runJob(agent, "PassingTest#adds", "PassingTest#concatenates");

        assertJobStatus("COMPLETED", agent, jobId);
        assertEquals("{PassingTest#adds=PASS, PassingTest#concatenates=PASS}", testLogStatuses(jobId).toString());
    }

    @Test
    public void antModeJUnitJobCompletes() throws Exception {
        File tests = project("junit");
        // The Ant properties choose the tests and give the path of lib, escaped for the JSON
        // string.
        Agent agent = createAgent("ant-junit", tests, 1, "\"modeId\":1,\"buildFile\":\"build.xml\",\"target\":\"test\","
                + "\"modeOption\":\"-Dtests=PassingTest -Dlib=" + json(lib.getAbsolutePath()) + "\"");

        long jobId = runJob(agent, "PassingTest");

        assertJobStatus("COMPLETED", agent, jobId);
        assertEquals("{PassingTest=PASS}", testLogStatuses(jobId).toString());
    }

    @Test
    public void cucumberJobReportsEachScenario() throws Exception {
        File tests = project("cucumber");
        compile(tests, "steps/SumSteps.java");
        String opens = "";
        // --add-opens opens each listed JDK package to code on the class path, so the Cucumber
        // libraries can use reflection on it.
        for (String open : new String[] {"java.base/java.util", "java.base/java.lang.reflect", "java.base/java.text",
                "java.desktop/java.awt.font"}) {
            opens += "--add-opens " + open + "=ALL-UNNAMED ";
        }
        // The launched command line is the JVM, the opens, then Cucumber's Main with glue package
        // steps and the features folder.
        Agent agent = createAgent("command-cucumber", tests, 2, "\"modeId\":0,\"command\":\"" + json(JAVA)
                + "\",\"modeOption\":\"" + opens + "cucumber.api.cli.Main --glue steps features\"");

        long jobId = runJob(agent, "features/sum.feature");

        assertJobStatus("COMPLETED", agent, jobId);
        JsonNode log = testLog(jobId, "features/sum.feature");
        assertEquals("PASS", log.get("status").asText());
        // The whole feature is one test log, with 4 step logs and its results attached as sum.zip.
        assertEquals(4, log.get("testStepLogs").size());
        assertEquals("two numbers", log.get("testStepLogs").get(0).get("description").asText());
        assertEquals("sum.zip", log.get("attachments").get(0).get("name").asText());
    }

    @Test
    public void jobWaitsWhileTheTestFolderIsLockedAndRunsOnceItIsFree() throws Exception {
        File tests = project("junit");
        compile(tests, "PassingTest.java");
        Agent agent = createAgent("locked-junit", tests, 1, "\"modeId\":0,\"command\":\"" + json(JAVA) + "\"");
        // With this lock file in the test folder, the agent leaves the job WAITING locally and
        // does not launch it.
        File lock = new File(tests, JobLauncherService.JOB_LAUNCHER_SERVICE_LOCK);
        assertTrue(lock.createNewFile());

        long jobId = STAND_IN.scheduleJob(agent.serverId, new Date(), "PassingTest").get("jobId").asLong();
        call("GET", "/agent/run?agentId=" + agent.id, null);
        long deadline = System.currentTimeMillis() + 60000;
        // localStatus is null until the row exists, so comparing from the constant side avoids a
        // null check.
        while (!"WAITING".equals(localStatus(jobId))) {
            assertTrue("The job did not wait: " + localStatus(jobId), System.currentTimeMillis() < deadline);
            Thread.sleep(500);
        }
        assertTrue(lock.exists());
        // The agent neither removes the lock nor reports anything, so the StandInServer still has
        // the job PLANNED.
        assertEquals("PLANNED", jobStatus(jobId));

        assertTrue(lock.delete());
        // A second run request is needed once the lock is gone; the waiting job does not start by
        // itself.
        call("GET", "/agent/run?agentId=" + agent.id, null);
        awaitEnd(jobId);
        assertJobStatus("COMPLETED", agent, jobId);
        assertLocalStatus("COMPLETED", jobId);
        // The end and completion times keep their time of day, so neither falls before the start.
        assertEquals("1", local("SELECT COUNT(*) FROM JOB_DETAIL d JOIN JOB_INSTANCE i ON i.JOB_DETAIL_ID = d.ID"
                + " WHERE d.JOB_SERVER_ID = ? AND d.END_DATE >= d.START_DATE AND i.COMPLETED_DATE >= d.START_DATE", jobId));
    }

    @Test
    public void jobWhoseTaskCannotBeBuiltEndsFailedLocallyToo() throws Exception {
        // An agent saved with an unknown mode id has no execution mode, so building its task throws.
        Agent agent = createAgent("no-mode", project("junit"), 1, "\"modeId\":3");

        // The job still ends and is reported, as FAILED both on the StandInServer and in the local
        // row.
        long jobId = runJob(agent, "PassingTest");

        assertEquals("FAILED", jobStatus(jobId));
        assertLocalStatus("FAILED", jobId);
    }

    /**
     * Pairs the local agent id, used in the agent server's URLs, with the serverId the
     * StandInServer uses for jobs.
     */
    private static final class Agent {
        private long id;
        private long serverId;
    }

    private Agent createAgent(String name, File tests, long frameworkId, String mode) throws Exception {
        // Both paths are escaped with json; the mode fragment is appended last and brings its own
        // fields, with no leading comma.
        JsonNode saved = MAPPER.readTree(call("POST", "/agent/save", "{\"name\":\"" + name + "\",\"project\":{\"id\":"
                + projectId + ",\"name\":\"Demo\"},\"frameworkId\":" + frameworkId + ",\"testDirectory\":\""
                + json(tests.getAbsolutePath()) + "\",\"libraryDirectory\":\"" + json(lib.getAbsolutePath()) + "\"," + mode + "}"));
        Agent agent = new Agent();
        agent.id = saved.get("id").asLong();
        agent.serverId = saved.get("serverId").asLong();
        return agent;
    }

    /** Schedules the job and has the agent run it, asked three times at once as impatient users do. */
    private long runJob(final Agent agent, String... automationContents) throws Exception {
        // The three threads send run requests concurrently and are joined before waiting, and
        // assertJobStatus later checks that the job still ran only once.
        long jobId = STAND_IN.scheduleJob(agent.serverId, new Date(), automationContents).get("jobId").asLong();
        List<Thread> runs = new ArrayList<Thread>();
        for (int i = 0; i < 3; i++) {
            runs.add(new Thread() {
                @Override
                public void run() {
                    try {
                        call("GET", "/agent/run?agentId=" + agent.id, null);
                    } catch (IOException e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
            runs.get(i).start();
        }
        for (Thread run : runs) {
            run.join();
        }
        awaitEnd(jobId);
        return jobId;
    }

    private void awaitEnd(long jobId) throws Exception {
        // Waits up to 240 seconds, polling every 500 ms; jobStatus throws if the StandInServer has
        // no such job.
        long deadline = System.currentTimeMillis() + 240000;
        while (!jobStatus(jobId).equals("COMPLETED") && !jobStatus(jobId).equals("FAILED")) {
            assertTrue("The job did not end: " + jobStatus(jobId), System.currentTimeMillis() < deadline);
            Thread.sleep(500);
        }
    }

    /** The job ran once: it was reported RUNNING, then with the expected status. */
    private static void assertJobStatus(String expected, Agent agent, long jobId) throws IOException {
        List<String> statuses = new ArrayList<String>();
        for (JsonNode change : job(jobId).get("statusHistory")) {
            statuses.add(change.get("status").asText());
        }
        // The console log is the failure message, so a wrong status history shows what the run
        // printed.
        assertEquals(console(agent), "[RUNNING, " + expected + "]", statuses.toString());
    }

    private static String console(Agent agent) throws IOException {
        return IOUtils.toString(call("GET", "/agent/" + agent.id + "/log/console", null), StandardCharsets.UTF_8);
    }

    /**
     * Throws rather than returning null, so a missing job fails the test with its id.
     */
    private static JsonNode job(long jobId) {
        for (JsonNode job : STAND_IN.state().get("jobs")) {
            if (job.get("jobId").asLong() == jobId) {
                return job;
            }
        }
        throw new AssertionError("No job " + jobId);
    }

    private static String jobStatus(long jobId) {
        return job(jobId).get("status").asText();
    }

    /** Status of each test log of the job, by its automation content. */
    private static Map<String, String> testLogStatuses(long jobId) {
        // The TreeMap sorts by automation content, so toString gives a fixed order to compare
        // against.
        Map<String, String> statuses = new TreeMap<String, String>();
        for (JsonNode log : STAND_IN.state().get("testLogs")) {
            if (log.get("jobId").asLong() == jobId) {
                statuses.put(log.get("automationContent").asText(), log.get("status").asText());
            }
        }
        return statuses;
    }

    private static JsonNode testLog(long jobId, String automationContent) {
        for (JsonNode log : STAND_IN.state().get("testLogs")) {
            if (log.get("jobId").asLong() == jobId && automationContent.equals(log.get("automationContent").asText())) {
                return log;
            }
        }
        throw new AssertionError("No test log for " + automationContent + " in " + STAND_IN.state().get("testLogs"));
    }

    /** The local row is committed when launch() ends, just after the status reaches the server. */
    private static void assertLocalStatus(String expected, long jobId) throws Exception {
        long deadline = System.currentTimeMillis() + 60000;
        // Polls up to 60 seconds and then asserts once, so a late or wrong status fails with the
        // last value read.
        while (!expected.equals(localStatus(jobId)) && System.currentTimeMillis() < deadline) {
            Thread.sleep(500);
        }
        assertEquals(expected, localStatus(jobId));
    }

    private static String localStatus(long jobServerId) throws Exception {
        return local("SELECT STATUS FROM JOB_DETAIL WHERE JOB_SERVER_ID = ?", jobServerId);
    }

    private static String local(String query, long jobServerId) throws Exception {
        // Connects to the H2 TCP port the agent server exposes, to the automation database under
        // its working directory; it returns the first column of the first row, or null when no row
        // matches, and always closes the connection.
        Connection connection = DriverManager.getConnection("jdbc:h2:tcp://localhost:" + server.databasePort() + "/./automation", "sa", "");
        try {
            PreparedStatement statement = connection.prepareStatement(query);
            statement.setLong(1, jobServerId);
            ResultSet result = statement.executeQuery();
            return result.next() ? result.getString(1) : null;
        } finally {
            connection.close();
        }
    }

    private static File project(String name) throws IOException {
        File project = FOLDER.newFolder();
        // Each test gets a fresh copy of the resource project, so compiled classes and lock files
        // never carry over between tests; the resource has to be a directory on disk for getFile
        // to work.
        FileUtils.copyDirectory(new File(JobRunTest.class.getResource("/jobs/" + name).getFile()), project);
        return project;
    }

    private static void compile(File project, String... sources) {
        List<String> arguments = new ArrayList<String>();
        arguments.add("-cp");
        StringBuilder classPath = new StringBuilder();
        // Every file in lib is joined with the path separator, which leaves one separator at the
        // end.
        for (File jar : lib.listFiles()) {
            classPath.append(jar.getAbsolutePath()).append(File.pathSeparator);
        }
        arguments.add(classPath.toString());
        arguments.add("-d");
        arguments.add(project.getAbsolutePath());
        for (String source : sources) {
            arguments.add(new File(project, source).getAbsolutePath());
        }
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, arguments.toArray(new String[0])));
    }

    private static InputStream call(String method, String path, String json) throws IOException {
        // A null body means GET, otherwise POST, and the method assertion confirms the caller's
        // method matches that choice.
        HttpURLConnection connection = json == null ? server.get(path) : server.post(path, json);
        assertEquals(method, connection.getRequestMethod());
        assertEquals(path, 200, connection.getResponseCode());
        return connection.getInputStream();
    }

    /** The text as it stands inside a JSON string. */
    private static String json(String text) throws IOException {
        // Example: C:\tests becomes "C:\\tests" from Jackson, and stripping the surrounding quotes
        // leaves C:\\tests for the request body.
        String quoted = MAPPER.writeValueAsString(text);
        return quoted.substring(1, quoted.length() - 1);
    }
}
