/*
 * Starts QAutomationLauncher in a separate JVM whose agent.home is a temporary folder, waits until
 * the agent server answers HTTP, then runs this class's main in another JVM to call the stop entry
 * point, and checks that the launcher and its child server both end. The agent home gets a
 * lib/agent.jar that holds only a manifest. That manifest's class path is the test class path, so
 * the child runs MainServer from the same classes as the test. Every child JVM appends its output
 * to launcher.log in that home, and the failure message reads it back.
 */
package com.evlerix.qtest.automation.agent.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evlerix.qtest.automation.agent.server.AgentServerProcess;
import com.evlerix.qtest.automation.agent.server.MainServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the launcher in its own JVM against an agent home whose lib/agent.jar runs the agent
 * server from the test class path, then ends it through the stop entry point and the pid file.
 */
public class QAutomationLauncherTest {

	/**
	 * A fresh folder for each test, removed afterwards; it is the agent home shared by the
	 * launcher, the stop JVM and the jar.
	 */
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	/** The stop entry point, run in its own JVM as a service wrapper would call it. */
	public static void main(String[] args) {
		// The test starts this with no arguments and the same -Dagent.home as the launcher, so
		// both JVMs point at one home.
		QAutomationLauncher.stop(args);
	}

	@Test
	public void startsTheAgentServerAsAChildAndStopsThroughThePidFile() throws Exception {
		writeAgentJar();
		AgentServerProcess server = new AgentServerProcess(home.getRoot());
		// The ports come from the AgentServerProcess that the test polls, and are handed to the
		// launcher JVM as system properties.
		Process launcher = java(QAutomationLauncher.class, "-Dagent.server.port=" + server.port(),
				"-DAGENT_agent.database.port=" + server.databasePort());
		try {
			// A two-minute budget; the loop also fails at once if the launcher JVM has died, so a
			// crash reports the logs without waiting for the timeout.
			long deadline = System.currentTimeMillis() + 120000;
			while (!answers(server)) {
				if (!launcher.isAlive() || System.currentTimeMillis() > deadline) {
					throw new AssertionError("The agent server did not answer:\n" + log());
				}
				Thread.sleep(500);
			}

			// Runs only after the server has answered, so the launcher is up when stop is called.
			Process stop = java(QAutomationLauncherTest.class);
			assertTrue(stop.waitFor(60, TimeUnit.SECONDS));
			// exitValue throws if the process is still running, so it must follow the waitFor
			// check.
			assertEquals(0, stop.exitValue());
			assertTrue("the launcher named in the pid file ends", launcher.waitFor(60, TimeUnit.SECONDS));
			// The child may outlive the launcher briefly, so the server is polled for up to a
			// minute before its silence is asserted.
			deadline = System.currentTimeMillis() + 60000;
			while (answers(server) && System.currentTimeMillis() < deadline) {
				Thread.sleep(500);
			}
			assertTrue("the child ends with the launcher", !answers(server));
		} finally {
			// Destroys the launcher when an assertion fails midway; by the normal path it has
			// already ended.
			launcher.destroy();
		}
	}

	/** Main class MainServer, the test class path as its class path, like the built agent.jar. */
	private void writeAgentJar() throws IOException {
		Manifest manifest = new Manifest();
		Attributes attributes = manifest.getMainAttributes();
		attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		attributes.put(Attributes.Name.MAIN_CLASS, MainServer.class.getName());
		// Add-Opens is read only from the main manifest of a jar run with java -jar.
		attributes.putValue("Add-Opens", "java.base/java.lang");
		StringBuilder classPath = new StringBuilder();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			// Class-Path entries are space-separated URLs; toURI gives absolute file URLs with
			// spaces escaped, and existing directories end in '/', as Class-Path needs for
			// folders.
			classPath.append(new File(entry).toURI().toURL()).append(' ');
		}
		attributes.put(Attributes.Name.CLASS_PATH, classPath.toString().trim());
		// The jar has no entries besides the manifest; newFolder fails if lib already exists, so
		// this runs once per test.
		new JarOutputStream(new FileOutputStream(new File(home.newFolder("lib"), "agent.jar")), manifest).close();
	}

	/**
	 * Runs the current JVM's java binary; the properties come before -cp so they are JVM options,
	 * and stdout and stderr both go to launcher.log.
	 */
	private Process java(Class<?> main, String... properties) throws IOException {
		ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dagent.home=" + home.getRoot().getPath());
		builder.command().addAll(Arrays.asList(properties));
		builder.command().add("-cp");
		builder.command().add(System.getProperty("java.class.path"));
		builder.command().add(main.getName());
		return builder.redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(home.getRoot(), "launcher.log"))).start();
	}

	/**
	 * Any HTTP status counts, even 404 or 500; getResponseCode gives -1 for a reply that is not
	 * valid HTTP, and a refused connection throws and reads as false.
	 */
	private static boolean answers(AgentServerProcess server) {
		try {
			return server.get("/").getResponseCode() > 0;
		} catch (IOException e) {
			return false;
		}
	}

	private String log() throws IOException {
		StringBuilder log = new StringBuilder();
		for (String name : new String[] { "launcher.log", "agent-server.log" }) {
			File file = new File(home.getRoot(), name);
			if (file.exists()) {
				String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
				// Keeps the last 3000 characters of each log; for a 10000-character log that is
				// the text from index 7000, and shorter text is kept whole.
				log.append(text.substring(Math.max(0, text.length() - 3000)));
			}
		}
		return log.toString();
	}
}
