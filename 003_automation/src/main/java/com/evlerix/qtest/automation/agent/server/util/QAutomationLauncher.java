/*
 * Starts the agent server jar as a child JVM, waits for it to end and turns its result into the
 * launcher's exit code. main first writes the launcher's own pid to a pid file under the agent
 * home, then builds the java command line from system properties and spawns the child. The child's
 * output and error streams are drained and discarded. The static agentProcess field holds the
 * child, so stop can destroy it from within the same JVM; stop also kills the process whose id is
 * in the pid file. A shutdown hook destroys the child if the launcher exits while it runs, and is
 * removed once the child has ended.
 */
package com.evlerix.qtest.automation.agent.server.util;

import com.jezhumble.javasysmon.JavaSysMon;
import com.evlerix.qtest.automation.util.command.DevNull;
import com.evlerix.qtest.automation.util.command.StreamPumper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class QAutomationLauncher {
	private static final Logger LOG = Logger.getLogger(QAutomationLauncher.class.getCanonicalName());

	private static Process agentProcess;

	public static void main(String[] argv) {
		String home = System.getProperty("agent.home", ".");
		int pid = new JavaSysMon().currentPid();
		// The pid file is written before the child is spawned, so stop can find this launcher by
		// id while the child is still starting.
		writePidToFile(home, pid);
		
		QAutomationLauncher launcher = new QAutomationLauncher();
		
		// Only 0 or 1 can come out here: spawnProcessAndWait returns 0 on success, on a failed
		// start and on interrupt, and it exits with 1 itself when the child ends nonzero.
		System.exit(launcher.spawnProcessAndWait());
	}
	
	/**
	 * readPidFromFile gives -1 when the pid file is missing, empty or unparsable, and that skips
	 * the kill.
	 */
	public static void stop(String[] argvs) {
		if(agentProcess != null) {
			agentProcess.destroy();
		}
		
		String home = System.getProperty("agent.home", ".");
		int pid = readPidFromFile(home);
		
		if(pid > 0) {
			new JavaSysMon().killProcess(pid);
		}
		
		System.exit(0);
	}

	private static void writePidToFile(String home, int pid) {
		File pidFile = new File(home, "qtest-automation.pid");
		if(pidFile.exists()) pidFile.delete();
		try {
			FileUtils.writeStringToFile(pidFile, String.valueOf(pid));
		} catch(IOException e) {
			// A failed write is only logged and startup continues, but stop may then find no
			// usable pid.
			LOG.severe("Could not write process id [" + pid + "] to file [" + pidFile.getAbsolutePath() + "]. Message: " + e.toString());
		}
	}
	
	private static int readPidFromFile(String home) {
		File pidFile = new File(home, "qtest-automation.pid");
		if(!pidFile.exists()) return -1;
		try {
			String pids = FileUtils.readFileToString(pidFile);
			// The text is parsed as is, so a trailing newline or spaces make parseInt throw, and
			// the catch below turns that into -1.
			return ("".equals(pids)) ? -1 : Integer.parseInt(pids);
		} catch(Exception e) {
			LOG.severe("Could not read process id from file [" + pidFile.getAbsolutePath() + "]. Message: " + e.getMessage());
		}
		return -1;
	}

	/**
	 * Every setting is read from a launcher system property with a default, so the child gets only
	 * the options listed here plus the AGENT_-prefixed extras.
	 */
	private int spawnProcessAndWait() {
		int exitValue = 0;
		String fileSeparator = System.getProperty("file.separator");
		String defaultJavaPath = System.getProperty("java.home") + fileSeparator + "bin"
				+ fileSeparator + "java";
		String javaExecutable = System
				.getProperty("agent.java.to.use", defaultJavaPath);
		// Values are used as megabytes: the defaults become -Xms512M and -Xmx1024M.
		String minMemory = System.getProperty("agent.server.mem", "512");
		String maxMemory = System.getProperty("agent.server.maxmem", "1024");
		String language = System.getProperty("agent.server.lang", "en");
		String country = System.getProperty("agent.server.country", "US");
		// Debug mode is on whenever the property is present, even if it is empty or "false".
		boolean isDebug = (System.getProperty("agent.server.db_debug_mode") != null);
		String serverPort = System.getProperty("agent.server.port", "6789");
		String serverHost = System.getProperty("agent.server.host", "localhost");
		String agentHome = System.getProperty("agent.home", ".");
		// The child receives the config folder under the agent home as agent.config.dir.
		String dbHome = new File(agentHome, "config").getAbsolutePath();
		File tmpDir = new File(agentHome, "tmp");
		// tmp is created up front because its absolute path is handed to the child as
		// JAVA_SYS_MON_TEMP_DIR.
		if(!tmpDir.exists()) {
			tmpDir.mkdirs();
		}
		File libraryFolder = new File(agentHome, "lib");
		File agentLibrary = new File(libraryFolder, "agent.jar");

		List<String> pCommand = new ArrayList<String>();
		pCommand.add(javaExecutable);
		pCommand.add("-Xms" + minMemory + "M");
		pCommand.add("-Xmx" + maxMemory + "M");
		if (isDebug) {
			pCommand.add("-DDB_DEBUG_MODE=true");
		}
		pCommand.addAll(buildDebugOptions());
		pCommand.addAll(buildGcOptions());
		pCommand.add("-Duser.language=" + language);
		pCommand.add("-Duser.country=" + country);
		pCommand.add("-Dagent.config.dir=" + dbHome);
		pCommand.add("-Dagent.server.port=" + serverPort);
		pCommand.add("-Dagent.server.host=" + serverHost);
		pCommand.add("-Dorg.eclipse.jetty.server.Request.maxFormContentSize=30000000");
		pCommand.add("-DJAVA_SYS_MON_TEMP_DIR=" + tmpDir.getAbsolutePath());
		addOtherArgument(pCommand);
		// Every option must be added before -jar, because java passes whatever follows the jar
		// path to the program instead of treating it as JVM options.
		pCommand.add("-jar");
		pCommand.add(agentLibrary.getAbsolutePath());
		LOG.info("Command path [" + pCommand + "]");

		String[] commands = pCommand.toArray(new String[pCommand.size()]);
		try {
			ProcessBuilder builder = new ProcessBuilder(commands);
			// The working directory is the agent home, so relative paths in the child resolve
			// against it.
			builder.directory(new File(agentHome));

			Process process = builder.start();
			agentProcess = process;

			// Both pipes are drained so the child cannot block on a full output buffer; the text
			// itself is thrown away.
			StreamPumper outPumper = StreamPumper.pump(process.getInputStream(), new DevNull(), "",
					"UTF-8");
			StreamPumper errPumper = StreamPumper.pump(process.getErrorStream(), new DevNull(), "",
					"UTF-8");

			// If the launcher JVM is stopped while waiting, this hook destroys the child so it
			// does not outlive the launcher.
			Thread shutdownHook = new Thread(new Shutdown(process));
			Runtime.getRuntime().addShutdownHook(shutdownHook);
			try {
				try {
					// The pumpers are read to the end only after the child has exited, and the
					// finally block closes all three streams even if waiting fails.
					exitValue = process.waitFor();
					outPumper.readToEnd();
					errPumper.readToEnd();
				} finally {
					IOUtils.closeQuietly(process.getErrorStream());
					IOUtils.closeQuietly(process.getInputStream());
					IOUtils.closeQuietly(process.getOutputStream());
				}

				if (exitValue != 0) {
					LOG.severe(String
							.format("Server was terminated with exit code %s. Please see %s for more details.",
									exitValue, new File(agentHome, "agent-server.log").getAbsolutePath()));
					// Exiting here skips removing the hook, so it still runs and destroys the
					// already ended child; the launcher reports 1 rather than the child's own
					// code.
					System.exit(1);
				}
			} catch (InterruptedException e) {
				// After an interrupt exitValue is still 0, so the launcher exits with 0 once the
				// child is destroyed.
				LOG.severe("Server was interrupted. Terminating. " + e.toString());
				process.destroy();
			}
			// Removing the hook after the child has ended stops it from running again at launcher
			// exit.
			Runtime.getRuntime().removeShutdownHook(shutdownHook);
		} catch (IOException ex) {
			// A failed start is only logged, and the method returns 0.
			LOG.severe("Exception while executing command: " + pCommand + " - " + ex.toString());
		}
		return exitValue;
	}

	private List<String> buildDebugOptions() {
		// Any non-empty JVM_DEBUG value opens a JDWP socket on port 9999 with suspend=n, so the
		// child starts without waiting for a debugger.
		if ("".equals(System.getProperty("JVM_DEBUG", ""))) {
			return Collections.emptyList();
		}

		return Arrays.asList("-Xdebug",
				"-Xrunjdwp:transport=dt_socket,server=y,suspend=n,address=9999");
	}

	private List<String> buildGcOptions() {
		// Any non-empty GC_LOG value turns GC logging on; an absent or empty value leaves it off.
		if ("".equals(System.getProperty("GC_LOG", ""))) {
			return Collections.emptyList();
		}

		// The GC log path is relative, so it resolves against the child's working directory, the
		// agent home. JDK 9 and later refuse the old GC print flags, so one unified log holds the
		// details, tenuring ages and timestamps.
		return Arrays.asList("-Xlog:gc*,gc+age=trace:file=qa-agent-gc.log:time");
	}

	// Passes every AGENT_-prefixed system property on to the server JVM without the prefix.
	private void addOtherArgument(List<String> pCommand) {
		Properties systemProperties = System.getProperties();

		for (Iterator iterator = systemProperties.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<Object, Object> entry = (Map.Entry) iterator.next();
			String key = String.valueOf(entry.getKey());
			if (key.startsWith("AGENT_")) {
				String value = String.valueOf(entry.getValue());
				// substring(6) drops the six characters of AGENT_: AGENT_foo.bar=1 becomes
				// -Dfoo.bar=1. Properties are visited in no set order.
				pCommand.add("-D" + key.substring(6) + "=" + value);
			}
		}
	}

	/**
	 * Holds its own reference to the child instead of reading the static field, so it destroys
	 * exactly the process it was created for.
	 */
	private static class Shutdown implements Runnable {
		private final Process agentProcess;

		public Shutdown(Process agentProcess) {
			this.agentProcess = agentProcess;
		}

		@Override
		public void run() {
			agentProcess.destroy();
		}

	}
}
