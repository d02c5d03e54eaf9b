/*
 * Runs the agent server for tests as a separate JVM. The constructor picks two free ports, launch
 * starts MainServer with them as system properties and the home folder as working directory, and
 * start polls the output until the server reports that it runs. Each launch writes to its own
 * numbered file, which log reads. get and post open connections to the server's port without
 * following redirects, so tests can check 302 answers. stop asks the server to stop over HTTP and
 * requires exit status zero.
 */
package com.evlerix.qtest.automation.agent.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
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

/**
 * The agent server started as its users start it, in its own JVM with an agent home folder as
 * working directory, on free ports; and the HTTP calls its pages make.
 */
public class AgentServerProcess {
	private final File home;
	private final int serverPort;
	private final int databasePort;
	private File output;
	/**
	 * Counts launches so that each one writes a new file, server-1.out and then server-2.out, and
	 * log reads only the latest.
	 */
	private int launches;
	private Process process;

	public AgentServerProcess(File home) throws IOException {
		this.home = home;
		serverPort = freePort();
		databasePort = freePort();
	}

	public int port() {
		return serverPort;
	}

	public int databasePort() {
		return databasePort;
	}

	/** Starts the server without waiting for it. */
	public Process launch() throws IOException {
		output = new File(home, "server-" + ++launches + ".out");
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("--add-opens");
		command.add("java.base/java.lang=ALL-UNNAMED");
		command.add("-Dagent.server.port=" + serverPort);
		command.add("-Dagent.database.port=" + databasePort);
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(MainServer.class.getName());
		// Error output is merged into standard output and appended to the file, so no pipe needs
		// draining.
		process = new ProcessBuilder(command).directory(home).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(output)).start();
		return process;
	}

	/** Starts the server and waits until it runs. */
	public void start() throws Exception {
		launch();
		// Polls every 500 ms for up to 120 seconds; a dead process or a passed deadline kills it
		// and fails with the end of its output.
		long deadline = System.currentTimeMillis() + 120000;
		while (!log().contains("MainServer - Running.")) {
			if (!process.isAlive() || System.currentTimeMillis() > deadline) {
				process.destroyForcibly();
				throw new AssertionError("The server did not start:\n" + logEnd());
			}
			Thread.sleep(500);
		}
	}

	/** Stops the server through its stop servlet and checks that it ends well. */
	public void stop() throws Exception {
		try {
			get("/server/stop").getResponseCode();
		} catch (IOException e) {
			process.destroyForcibly();
			throw new AssertionError("The server is gone:\n" + logEnd(), e);
		}
		// Waits up to 60 seconds for the exit; a hang is killed and fails the test, and so does
		// any non-zero status.
		if (!process.waitFor(60, TimeUnit.SECONDS)) {
			process.destroyForcibly();
			throw new AssertionError("The server did not stop:\n" + logEnd());
		}
		if (process.exitValue() != 0) {
			throw new AssertionError("The server ended with " + process.exitValue() + ":\n" + logEnd());
		}
	}

	/** The output of the last start. */
	public String log() throws IOException {
		return output != null && output.exists() ? new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8) : "";
	}

	public String logEnd() throws IOException {
		String log = log();
		// Keeps at most the last 4000 characters: a 10000-character log gives characters 6000
		// onward, and a shorter log comes back whole.
		return log.substring(Math.max(0, log.length() - 4000));
	}

	public HttpURLConnection get(String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + serverPort + path).openConnection();
		connection.setInstanceFollowRedirects(false);
		return connection;
	}

	public HttpURLConnection post(String path, String json) throws IOException {
		HttpURLConnection connection = get(path);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json");
		OutputStream body = connection.getOutputStream();
		body.write(json.getBytes(StandardCharsets.UTF_8));
		body.close();
		return connection;
	}

	/** The response body, of an error too. */
	public static String body(HttpURLConnection connection) throws IOException {
		// Codes of 400 and above put their body on the error stream, which can be null.
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		if (in == null) {
			return "";
		}
		// The \A delimiter matches only the start of input, so one next() reads the whole body.
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return scanner.hasNext() ? scanner.next() : "";
	}

	private static int freePort() throws IOException {
		// Port 0 lets the system choose a free port, which is read and then released for the
		// server.
		ServerSocket socket = new ServerSocket(0);
		try {
			return socket.getLocalPort();
		} finally {
			socket.close();
		}
	}
}
