package com.evlerix.qtest.automation.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Logs, when the server exits, the child processes (e.g. test runs) still alive.
 */
public class SubprocessLogger {

	private static final Logger LOG = Logger.getLogger(SubprocessLogger.class);

	public void registerAsExitHook(final String message) {
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				List<String> processes = childProcesses();
				if (!processes.isEmpty()) {
					LOG.warn(message + processes);
				}
			}
		});
	}

	/**
	 * Read through the process API of Java 9 and later; the server is built for Java 8, so it is
	 * called by reflection and gives nothing on Java 8.
	 */
	List<String> childProcesses() {
		List<String> processes = new ArrayList<String>();
		try {
			Class<?> handle = Class.forName("java.lang.ProcessHandle");
			Object current = handle.getMethod("current").invoke(null);
			Object[] children = ((java.util.stream.Stream<?>) handle.getMethod("children").invoke(current)).toArray();
			for (Object child : children) {
				Object info = handle.getMethod("info").invoke(child);
				Object commandLine = Class.forName("java.lang.ProcessHandle$Info").getMethod("commandLine").invoke(info);
				processes.add(handle.getMethod("pid").invoke(child) + " " + commandLine);
			}
		} catch (Exception e) {
			LOG.debug("Could not list the child processes", e);
		}
		return processes;
	}
}
