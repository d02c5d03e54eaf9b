package com.evlerix.qtest.automation.agent.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evlerix.qtest.stubs.standin.StandInServer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the agent server as its users do, in its own JVM with an agent home folder as working
 * directory, against the stand-in test-management server.
 */
public class MainServerTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private final StandInServer standIn = new StandInServer();
	private AgentServerProcess server;

	@Before
	public void setUp() throws IOException {
		standIn.start(0);
		standIn.addUser("admin", "secret");
		server = new AgentServerProcess(home.getRoot());
	}

	@After
	public void tearDown() {
		standIn.stop();
	}

	@Test
	public void registersTheHostAndKeepsTheRegistrationAcrossARestart() throws Exception {
		server.start();
		try {
			// Before registration both the root and /home redirect, /home to the registration
			// page.
			assertEquals(302, server.get("/").getResponseCode());
			HttpURLConnection home = server.get("/home");
			assertEquals(302, home.getResponseCode());
			assertTrue(home.getHeaderField("Location").endsWith("/register-host"));
			assertEquals(200, server.get("/register-host").getResponseCode());

			register();

			JsonNode hosts = standIn.state().get("hosts");
			assertEquals(1, hosts.size());
			assertEquals("build-host", hosts.get(0).get("hostName").asText());
			assertEquals(200, server.get("/home").getResponseCode());
		} finally {
			server.stop();
		}

		server.start();
		try {
			assertEquals(200, server.get("/home").getResponseCode());
			assertEquals(1, standIn.state().get("hosts").size());
		} finally {
			server.stop();
		}
	}

	@Test
	public void rollsBackANewAgentThatTheServerRefuses() throws Exception {
		long projectId = standIn.addProject("Demo");
		server.start();
		try {
			register();
			standIn.stop();
			String agent = "{\"name\":\"unit tests\",\"project\":{\"id\":" + projectId + ",\"name\":\"Demo\"},"
					+ "\"frameworkId\":1,\"testDirectory\":\"tests\",\"modeId\":0,\"command\":\"true\"}";

			assertEquals(400, server.post("/agent/save", agent).getResponseCode());
			assertEquals("[]", AgentServerProcess.body(server.get("/agent/all")));
		} finally {
			server.stop();
		}
	}

	@Test
	public void endsWithStatusOneWhenThePortIsTaken() throws Exception {
		// Holding the server's port makes its port check fail, so the process must end on its own
		// with status 1 and log the message that ServerPortValidator formats.
		ServerSocket taken = new ServerSocket(server.port());
		try {
			Process process = server.launch();
			assertTrue(process.waitFor(120, TimeUnit.SECONDS));
			assertEquals(1, process.exitValue());
			assertTrue(server.log(), server.log().contains("Port " + server.port() + " is already in use"));
		} finally {
			taken.close();
		}
	}

	private void register() throws IOException {
		String registration = "{\"url\":\"" + standIn.getUrl() + "\",\"username\":\"admin\",\"password\":\"secret\","
				+ "\"fullName\":\"Admin\",\"hostName\":\"build-host\"}";
		assertEquals(200, server.post("/register-host", registration).getResponseCode());
	}
}
