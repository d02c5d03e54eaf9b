package com.evlerix.qtest.automation.agent.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evlerix.qtest.stubs.standin.StandInServer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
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
	private int serverPort;
	private int databasePort;
	private File output;

	@Before
	public void setUp() throws IOException {
		standIn.start(0);
		standIn.addUser("admin", "secret");
		serverPort = freePort();
		databasePort = freePort();
	}

	@After
	public void tearDown() {
		standIn.stop();
	}

	@Test
	public void registersTheHostAndKeepsTheRegistrationAcrossARestart() throws Exception {
		Process server = start();
		try {
			assertEquals(302, get("/").getResponseCode());
			HttpURLConnection home = get("/home");
			assertEquals(302, home.getResponseCode());
			assertTrue(home.getHeaderField("Location").endsWith("/register-host"));
			assertEquals(200, get("/register-host").getResponseCode());

			register();

			JsonNode hosts = standIn.state().get("hosts");
			assertEquals(1, hosts.size());
			assertEquals("build-host", hosts.get(0).get("hostName").asText());
			assertEquals(200, get("/home").getResponseCode());
		} finally {
			stop(server);
		}

		server = start();
		try {
			assertEquals(200, get("/home").getResponseCode());
			assertEquals(1, standIn.state().get("hosts").size());
		} finally {
			stop(server);
		}
	}

	@Test
	public void rollsBackANewAgentThatTheServerRefuses() throws Exception {
		long projectId = standIn.addProject("Demo");
		Process server = start();
		try {
			register();
			standIn.stop();
			String agent = "{\"name\":\"unit tests\",\"project\":{\"id\":" + projectId + ",\"name\":\"Demo\"},"
					+ "\"frameworkId\":1,\"testDirectory\":\"tests\",\"modeId\":0,\"command\":\"true\"}";

			assertEquals(400, post("/agent/save", agent).getResponseCode());
			assertEquals("[]", read(get("/agent/all")));
		} finally {
			stop(server);
		}
	}

	@Test
	public void endsWithStatusOneWhenThePortIsTaken() throws Exception {
		ServerSocket taken = new ServerSocket(serverPort);
		try {
			Process server = process();
			assertTrue(server.waitFor(120, TimeUnit.SECONDS));
			assertEquals(1, server.exitValue());
			assertTrue(log(), log().contains("Port " + serverPort + " is already in use"));
		} finally {
			taken.close();
		}
	}

	private void register() throws IOException {
		String registration = "{\"url\":\"" + standIn.getUrl() + "\",\"username\":\"admin\",\"password\":\"secret\","
				+ "\"fullName\":\"Admin\",\"hostName\":\"build-host\"}";
		assertEquals(200, post("/register-host", registration).getResponseCode());
	}

	private String read(HttpURLConnection connection) throws IOException {
		assertEquals(200, connection.getResponseCode());
		Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
		return scanner.hasNext() ? scanner.next() : "";
	}

	private Process process() throws IOException {
		output = home.newFile();
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("--add-opens");
		command.add("java.base/java.lang=ALL-UNNAMED");
		command.add("-Dagent.server.port=" + serverPort);
		command.add("-Dagent.database.port=" + databasePort);
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(MainServer.class.getName());
		return new ProcessBuilder(command).directory(home.getRoot()).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(output)).start();
	}

	private Process start() throws Exception {
		Process server = process();
		long deadline = System.currentTimeMillis() + 120000;
		while (!log().contains("MainServer - Running.")) {
			if (!server.isAlive() || System.currentTimeMillis() > deadline) {
				server.destroyForcibly();
				throw new AssertionError("The server did not start:\n" + logEnd());
			}
			Thread.sleep(500);
		}
		return server;
	}

	private void stop(Process server) throws Exception {
		try {
			get("/server/stop").getResponseCode();
		} catch (IOException e) {
			server.destroyForcibly();
			throw new AssertionError("The server is gone:\n" + logEnd(), e);
		}
		if (!server.waitFor(60, TimeUnit.SECONDS)) {
			server.destroyForcibly();
			throw new AssertionError("The server did not stop:\n" + logEnd());
		}
		assertEquals(0, server.exitValue());
	}

	private String log() throws IOException {
		return output.exists() ? new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8) : "";
	}

	private String logEnd() throws IOException {
		String log = log();
		return log.substring(Math.max(0, log.length() - 4000));
	}

	private HttpURLConnection get(String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + serverPort + path).openConnection();
		connection.setInstanceFollowRedirects(false);
		return connection;
	}

	private HttpURLConnection post(String path, String json) throws IOException {
		HttpURLConnection connection = get(path);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json");
		OutputStream body = connection.getOutputStream();
		body.write(json.getBytes(StandardCharsets.UTF_8));
		body.close();
		return connection;
	}

	private static int freePort() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		try {
			return socket.getLocalPort();
		} finally {
			socket.close();
		}
	}
}
