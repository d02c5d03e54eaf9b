/*
 * Drives the agent server's HTTP endpoints end to end and checks both the JSON replies and the
 * records the StandInServer keeps. startServers runs one AgentServerProcess and one StandInServer
 * for the whole class and registers the host as admin before any test. Each test sends requests
 * through server.get and server.post. The helpers json and body read a reply and assert its status
 * in the same step, and remoteAgent, jobStatus and find look entries up by id. The tests share the
 * servers, the registered host and FOLDER, so the credential test logs back in as admin when it
 * ends, and each test creates folders under names no other test uses.
 */
package com.evlerix.qtest.automation.agent.server.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evlerix.qtest.automation.agent.server.AgentServerProcess;
import com.evlerix.qtest.stubs.standin.StandInServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The management jobs of the agent server's page, called as index.html calls them, on one agent
 * server started against the stand-in test-management server.
 */
public class ManagementJobsTest {
	/**
	 * Parses every reply body, here and in login, into a Jackson tree.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * As a class rule, the folder lasts for all the tests: it holds the agent server's home and
	 * the folders the scan and log tests create, and it is deleted after the last test.
	 */
	@ClassRule
	public static final TemporaryFolder FOLDER = new TemporaryFolder();

	/**
	 * Records agents, hosts and jobs, and remoteAgent and jobStatus read them back through
	 * state().
	 */
	private static final StandInServer STAND_IN = new StandInServer();
	private static AgentServerProcess server;
	/**
	 * The id the StandInServer gives the "Demo" project; agentJson sends it, and the project URL
	 * check is built from it.
	 */
	private static long projectId;

	@BeforeClass
	public static void startServers() throws Exception {
		// Port 0 is passed, and the address actually used is read later through getUrl.
		STAND_IN.start(0);
		STAND_IN.addUser("admin", "secret");
		// bob is only used by the credential test, to switch users on the same server.
		STAND_IN.addUser("bob", "builder");
		projectId = STAND_IN.addProject("Demo");
		server = new AgentServerProcess(FOLDER.newFolder("home"));
		server.start();
		// login asserts a 200 reply, so the class fails at once if the host cannot register with
		// the StandInServer.
		login(STAND_IN, "admin", "secret", "register-host");
	}

	@AfterClass
	public static void stopServers() throws Exception {
		// The finally block stops the StandInServer even when stopping the agent server throws.
		try {
			server.stop();
		} finally {
			STAND_IN.stop();
		}
	}

	@Test
	public void agentIsCreatedEditedAndDeletedHereAndOnTheServer() throws Exception {
		// A null id is sent as "agentId":null, which makes the save create an agent; the reply
		// carries both the local id and the serverId the StandInServer assigned.
		JsonNode created = json(200, server.post("/agent/save", agentJson(null, "first", 1, "tests", "")));
		long id = created.get("id").asLong();
		long serverId = created.get("serverId").asLong();
		// The remote record keeps the local id as agentId, so each side can find the other's
		// agent.
		JsonNode remote = remoteAgent(serverId);
		assertEquals("first", remote.get("name").asText());
		assertEquals(id, remote.get("agentId").asLong());
		assertEquals("junit-plugin", remote.get("frameworkId").asText());

		// The listing gives the project and the framework as objects with names, not as bare ids.
		JsonNode listed = find(json(200, server.get("/agent/all")), id);
		assertEquals("Demo", listed.get("project").get("name").asText());
		assertEquals("JUnit for Java", listed.get("framework").get("name").asText());

		// This fragment contains modeId, so agentJson uses it as it is instead of adding modeId 0;
		// mode 2 with a pom file and goal is shown as Maven, and framework 2 changes the remote
		// frameworkId.
		json(200, server.post("/agent/save", agentJson(id, "renamed", 2, "features", "\"modeId\":2,\"goal\":\"test\",\"pomFile\":\"pom.xml\"")));
		JsonNode detail = json(200, server.get("/agent/" + id));
		assertEquals("renamed", detail.get("name").asText());
		// The serverId stays the same, so an edit updates the remote agent instead of creating a
		// new one.
		assertEquals(serverId, detail.get("serverId").asLong());
		assertEquals("Maven", detail.get("executionMode").get("name").asText());
		assertEquals("pom.xml", detail.get("executionMode").get("pomFile").asText());
		assertEquals("cucumber-plugin", remoteAgent(serverId).get("frameworkId").asText());

		// Deletion is a GET, and afterwards neither the StandInServer nor the local listing holds
		// the agent.
		assertEquals(200, server.get("/agent/" + id + "/delete").getResponseCode());
		assertEquals(null, remoteAgent(serverId));
		assertEquals(null, find(json(200, server.get("/agent/all")), id));
	}

	@Test
	public void anUnknownAgentIsNotFound() throws Exception {
		// The path is the assertion message, so a failure names the sub-path that did not answer
		// 400 with agent.error.not_found.
		for (String path : new String[] {"", "/delete", "/active?active=true", "/scan", "/log/console"}) {
			assertEquals(path, "agent.error.not_found", json(400, server.get("/agent/999" + path)).get("code").asText());
		}
		// The run endpoint takes its id as a query parameter and answers 404 instead of the 400
		// error body.
		assertEquals(404, server.get("/agent/run?agentId=999").getResponseCode());
	}

	@Test
	public void removingAFrameworkDeactivatesItsAgentsAndRefusesTheirActivation() throws Exception {
		long id = json(200, server.post("/agent/save", agentJson(null, "testng", 3, "tests", ""))).get("id").asLong();
		long serverId = json(200, server.get("/agent/" + id)).get("serverId").asLong();
		// Each toggle has to reach the remote agent before the reply; the assertions read the
		// StandInServer right after it.
		assertEquals(200, server.get("/agent/" + id + "/active?active=false").getResponseCode());
		assertFalse(remoteAgent(serverId).get("active").asBoolean());
		assertEquals(200, server.get("/agent/" + id + "/active?active=true").getResponseCode());
		assertTrue(remoteAgent(serverId).get("active").asBoolean());

		// Framework 3 is removed, so it appears only in the uninstalled list, its agent is
		// inactive on both sides, and the agent cannot be activated again until the framework is
		// installed.
		assertEquals(200, server.post("/framework/remove", "{\"id\":3}").getResponseCode());
		assertEquals("[TestNG for Java]", names(json(200, server.get("/framework/all?installed=false"))));
		assertFalse(find(json(200, server.get("/agent/all")), id).get("active").asBoolean());
		assertFalse(remoteAgent(serverId).get("active").asBoolean());
		assertEquals("agent.error.framework_not_installed",
				json(400, server.get("/agent/" + id + "/active?active=true")).get("code").asText());

		assertEquals(200, server.post("/framework/install", "{\"id\":3}").getResponseCode());
		assertEquals("[Cucumber for Java, JUnit for Java, TestNG for Java]",
				names(json(200, server.get("/framework/all?installed=true"))));
		// Without the installed parameter all three frameworks are listed, installed or not.
		assertEquals(3, json(200, server.get("/framework/all")).size());
		assertEquals(200, server.get("/agent/" + id + "/active?active=true").getResponseCode());
		// An unknown framework id is refused with its own error code, not with a server error.
		assertEquals("framework.error.not_found", json(400, server.post("/framework/install", "{\"id\":99}")).get("code").asText());
	}

	@Test
	public void scansJUnitClassesAndJarsAndCucumberFeatures() throws Exception {
		File tests = FOLDER.newFolder("scan");
		File library = FOLDER.newFolder("library");
		// The file that holds org.junit.Test is found through its code source and copied, so the
		// compiler and the scanner's libraryDirectory both see JUnit.
		FileUtils.copyFileToDirectory(new File(org.junit.Test.class.getProtectionDomain().getCodeSource().getLocation().toURI()), library);
		// The sources compile into com/acme under tests: CalcTest has one annotated method,
		// OldTest gets TestCase through the abstract BaseCase, and SkippedTest matches the exclude
		// pattern, so only adds and testOne should be found.
		compile(tests, library, "CalcTest", "import org.junit.Test; public class CalcTest { @Test public void adds() {} public void helper() {} }",
				"BaseCase", "public abstract class BaseCase extends junit.framework.TestCase { }",
				"OldTest", "public class OldTest extends BaseCase { public void testOne() {} public void other() {} }",
				"SkippedTest", "import org.junit.Test; public class SkippedTest { @Test public void skipped() {} }");
		File jarred = FOLDER.newFolder("jarred");
		// The jar holds only CalcTest's compiled class and is used for the scanJar case.
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(jarred, "tests.jar")));
		jar.putNextEntry(new JarEntry("com/acme/CalcTest.class"));
		jar.write(Files.readAllBytes(new File(tests, "com/acme/CalcTest.class").toPath()));
		jar.close();
		// Creates features/sums; the feature has one plain scenario and one outline with two
		// example rows.
		File features = FOLDER.newFolder("features", "sums");
		FileUtils.write(new File(features, "sum.feature"), "Feature: Sum\n  Scenario: two numbers\n    Given 1 and 2\n"
				+ "  Scenario Outline: more\n    Given <a> and <b>\n    Examples:\n      | a | b |\n      | 1 | 2 |\n      | 3 | 4 |\n",
				StandardCharsets.UTF_8);
		FileUtils.write(new File(features, "notes.txt"), "not a feature", StandardCharsets.UTF_8);

		assertEquals("[com.acme.CalcTest: adds, com.acme.OldTest: testOne]",
				scan(agentJson(null, "scan", 1, tests.getPath(), ",\"includePattern\":\"**/*.class\",\"excludePattern\":\"**/Skipped*\","
						+ "\"libraryDirectory\":\"" + library.getPath() + "\"")));
		assertEquals("[com.acme.CalcTest: adds]", scan(agentJson(null, "jar", 1, jarred.getPath(),
				",\"includePattern\":\"**/*.class\",\"scanJar\":true")));
		// The test directory is the features folder, so the case is named by its relative path
		// sums/sum.feature, and each example row of the outline becomes a step of its own.
		assertEquals("[sums/sum.feature: two numbers, more(sum;more;;2), more(sum;more;;3)]",
				scan(agentJson(null, "cucumber", 2, features.getParent(), ",\"includePattern\":\"**/*\"")));
		// Scanning writes nothing into the test folder; only the compiled com tree is there.
		assertEquals("[com]", Arrays.toString(tests.list()));

		// The agent points at a folder that does not exist, so its scan fails with 400 and the
		// folder is not created.
		long missing = json(200, server.post("/agent/save", agentJson(null, "missing", 1, new File(tests, "none").getPath(), ""))).get("id").asLong();
		assertEquals(400, server.get("/agent/" + missing + "/scan").getResponseCode());
		assertFalse(new File(tests, "none").exists());
	}

	@Test
	public void logsOfTheLastJobAreShown() throws Exception {
		File tests = FOLDER.newFolder("logs");
		// With echo as the command, the console shows the command line the agent built instead of
		// any test output.
		JsonNode agent = json(200, server.post("/agent/save", agentJson(null, "logs", 1, tests.getPath(), ",\"command\":\"echo\"")));
		long id = agent.get("id").asLong();
		// Before any job has run, the log endpoints answer with these placeholder texts; an
		// unknown log kind answers 400.
		assertEquals("<No log>", body(200, server.get("/agent/" + id + "/log/console")));
		assertEquals("<No agent log>", body(200, server.get("/agent/" + id + "/log/agent")));
		assertEquals(400, server.get("/agent/" + id + "/log/other").getResponseCode());

		long jobId = STAND_IN.scheduleJob(agent.get("serverId").asLong(), new Date(), "CalcTest").get("jobId").asLong();
		assertEquals(200, server.get("/agent/run?agentId=" + id).getResponseCode());
		// Polls every 500 ms and fails if the StandInServer has not reported COMPLETED or FAILED
		// within 60 seconds.
		long deadline = System.currentTimeMillis() + 60000;
		while (!jobStatus(jobId).matches("COMPLETED|FAILED")) {
			assertTrue("The job did not end: " + jobStatus(jobId), System.currentTimeMillis() < deadline);
			Thread.sleep(500);
		}
		String console = body(200, server.get("/agent/" + id + "/log/console"));
		assertTrue(console, console.contains("org.junit.runner.JUnitCore CalcTest"));
		// For this run the error log holds the same text as the console log.
		assertEquals(console, body(200, server.get("/agent/" + id + "/log/error")));
		String agentLog = body(200, server.get("/agent/" + id + "/log/agent"));
		assertTrue(agentLog, agentLog.contains("<task type=\"Command\""));
	}

	@Test
	public void pollingFrequencyIsSavedAndReschedulesThePollTimer() throws Exception {
		JsonNode setting = json(200, server.get("/setting"));
		assertEquals("test-host", setting.get("hostName").asText());

		// The reply only confirms the save; the new poll time is then read back, and the server
		// log is searched for the reschedule message, with logEnd as the failure message.
		assertEquals(200, server.post("/setting", "{\"hostName\":\"test-host\",\"pollTime\":7}").getResponseCode());

		assertEquals(7, json(200, server.get("/setting")).get("pollTime").asInt());
		assertTrue(server.logEnd(), server.log().contains("with every 7 minute(s)."));
	}

	@Test
	public void systemInformationModesAndProjects() throws Exception {
		JsonNode info = json(200, server.get("/system/info"));
		assertTrue(info.get("registered").asBoolean());
		assertEquals(STAND_IN.getUrl(), info.get("serverUrl").asText());
		// The modes are compared in the order the server lists them.
		assertEquals("[Command, Ant, Maven]", json(200, server.get("/system/execute/modes")).findValuesAsText("name").toString());
		JsonNode project = json(200, server.get("/system/projects")).get(0);
		assertEquals("Demo", project.get("name").asText());
		// The project URL is built from the server URL and the project id under
		// /p/.../portal/project.
		assertEquals(STAND_IN.getUrl() + "/p/" + projectId + "/portal/project", project.get("url").asText());
	}

	@Test
	public void credentialChangesForTheSameServerAndMovesTheHostToAnotherServer() throws Exception {
		// Logging in again as the same user on the same server keeps the stored credential's id,
		// and a wrong password is refused with change_failed.
		JsonNode changed = login(STAND_IN, "admin", "secret", "credential");
		assertEquals("admin", json(200, server.get("/credential")).get("username").asText());
		assertEquals(changed.get("id"), json(200, server.get("/credential")).get("id"));
		assertEquals("credential.error.change_failed", json(400, loginCall(STAND_IN, "admin", "wrong", "credential")).get("code").asText());
		JsonNode bob = login(STAND_IN, "bob", "builder", "credential");
		assertEquals("bob", json(200, server.get("/credential")).get("username").asText());
		// Changing to another user on the same server keeps the host's guid.
		assertEquals(changed.get("hostGuid"), bob.get("hostGuid"));
		// The stored credential sent again with its id is activated in place, not copied.
		json(200, server.post("/credential", "{\"id\":" + changed.get("id") + ",\"url\":\"" + STAND_IN.getUrl()
				+ "\",\"username\":\"admin\",\"password\":\"secret\",\"fullName\":\"admin\"}"));
		assertEquals(changed.get("id"), json(200, server.get("/credential")).get("id"));

		// A second StandInServer: logging in there moves the host, so its guid, the server URL,
		// the project list and the empty agent list all follow the new server.
		StandInServer other = new StandInServer();
		other.start(0);
		try {
			other.addUser("carol", "pw");
			other.addProject("Other");
			String guid = login(other, "carol", "pw", "credential").get("hostGuid").asText();
			assertEquals(guid, other.state().get("hosts").get(0).get("hostGuid").asText());
			JsonNode info = json(200, server.get("/system/info"));
			assertEquals(guid, info.get("uuid").asText());
			assertEquals(other.getUrl(), info.get("serverUrl").asText());
			assertEquals("Other", json(200, server.get("/system/projects")).get(0).get("name").asText());
			assertEquals(0, json(200, server.get("/agent/all")).size());

			long id = json(200, server.post("/agent/save", agentJson(null, "there", 1, "tests", ""))).get("id").asLong();
			// With the other server stopped, remote changes are refused with 400 and the local
			// agent keeps its active flag and installed framework, while the project list comes
			// back empty.
			other.stop();
			assertEquals("qtestserver.not_avaiable", json(400, server.get("/agent/" + id + "/active?active=false")).get("code").asText());
			assertEquals(400, server.get("/agent/" + id + "/delete").getResponseCode());
			assertEquals(400, server.post("/framework/remove", "{\"id\":1}").getResponseCode());
			JsonNode kept = json(200, server.get("/agent/" + id));
			assertTrue(kept.get("active").asBoolean());
			assertTrue(kept.get("framework").get("installed").asBoolean());
			assertEquals("[]", json(200, server.get("/system/projects")).toString());
		} finally {
			other.stop();
			// Registers the host again as admin on the class's server, which the other tests rely
			// on.
			login(STAND_IN, "admin", "secret", "credential");
		}
	}

	/**
	 * The values are put into the JSON without escaping, so they must not contain quotes or
	 * backslashes.
	 */
	private static HttpURLConnection loginCall(StandInServer standIn, String user, String password, String path) throws IOException {
		return server.post("/" + path, "{\"url\":\"" + standIn.getUrl() + "\",\"username\":\"" + user + "\",\"password\":\""
				+ password + "\",\"fullName\":\"" + user + "\",\"hostName\":\"test-host\"}");
	}

	/**
	 * body asserts 200 first; an empty body gives null instead of a parse error.
	 */
	private static JsonNode login(StandInServer standIn, String user, String password, String path) throws IOException {
		HttpURLConnection connection = loginCall(standIn, user, password, path);
		String body = body(200, connection);
		return body.isEmpty() ? null : MAPPER.readTree(body);
	}

	/**
	 * Example: more "" gives ...,"testDirectory":"tests","modeId":0}, and more
	 * ",\"command\":\"echo\"" gives ..."modeId":0,"command":"echo"}; a fragment containing modeId
	 * needs no leading comma, because the testDirectory part already ends with one.
	 */
	private String agentJson(Long id, String name, int frameworkId, String testDirectory, String more) {
		return "{\"agentId\":" + id + ",\"name\":\"" + name + "\",\"project\":{\"id\":" + projectId + ",\"name\":\"Demo\"},"
				+ "\"frameworkId\":" + frameworkId + ",\"testDirectory\":\"" + testDirectory + "\","
				+ (more.contains("modeId") ? more : "\"modeId\":0" + more) + "}";
	}

	/**
	 * Saves a new agent for each call and scans it; the TreeSet sorts the "name: step, step"
	 * entries, so the order of the reply does not matter.
	 */
	private String scan(String agent) throws IOException {
		long id = json(200, server.post("/agent/save", agent)).get("id").asLong();
		TreeSet<String> cases = new TreeSet<String>();
		for (JsonNode testCase : json(200, server.get("/agent/" + id + "/scan"))) {
			List<String> steps = new ArrayList<String>();
			for (JsonNode step : testCase.get("testSteps")) {
				steps.add(step.get("name").asText());
			}
			cases.add(testCase.get("name").asText() + ": " + String.join(", ", steps));
		}
		return cases.toString();
	}

	/**
	 * Sources come in name and body pairs, each prefixed with package com.acme; only the first
	 * file in library, the JUnit jar, is on the class path, and the compiler must exit with 0.
	 */
	private static void compile(File folder, File library, String... namesAndSources) throws IOException {
		List<String> arguments = new ArrayList<String>();
		arguments.add("-d");
		arguments.add(folder.getPath());
		arguments.add("-cp");
		arguments.add(library.listFiles()[0].getPath());
		File sources = FOLDER.newFolder();
		for (int i = 0; i < namesAndSources.length; i += 2) {
			File source = new File(sources, namesAndSources[i] + ".java");
			FileUtils.write(source, "package com.acme; " + namesAndSources[i + 1], StandardCharsets.UTF_8);
			arguments.add(source.getPath());
		}
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, arguments.toArray(new String[0])));
	}

	/**
	 * Matches agentServerId to the given serverId, and returns null once the agent has been
	 * deleted remotely.
	 */
	private static JsonNode remoteAgent(long serverId) {
		for (JsonNode agent : STAND_IN.state().get("agents")) {
			if (agent.get("agentServerId").asLong() == serverId) {
				return agent;
			}
		}
		return null;
	}

	private static String jobStatus(long jobId) {
		for (JsonNode job : STAND_IN.state().get("jobs")) {
			if (job.get("jobId").asLong() == jobId) {
				return job.get("status").asText();
			}
		}
		return null;
	}

	/**
	 * Returns null when the listing has no agent with that id, as the delete check expects.
	 */
	private static JsonNode find(JsonNode agents, long id) {
		for (JsonNode agent : agents) {
			if (agent.get("id").asLong() == id) {
				return agent;
			}
		}
		return null;
	}

	/**
	 * Sorted, so the comparison does not depend on the order of the listing.
	 */
	private static String names(JsonNode items) {
		return new TreeSet<String>(items.findValuesAsText("name")).toString();
	}

	/**
	 * The body is read before the status is checked, so a failure message shows what the server
	 * answered.
	 */
	private static String body(int status, HttpURLConnection connection) throws IOException {
		String body = AgentServerProcess.body(connection);
		assertEquals(body, status, connection.getResponseCode());
		return body;
	}

	private static JsonNode json(int status, HttpURLConnection connection) throws IOException {
		return MAPPER.readTree(body(status, connection));
	}
}
